/*
 * Feeds the survey data of each map through a slot model created by name from the positioning
 * object factory, and passes each slot's signals to a sink. The constructor wraps the domain so
 * its rail model is empty, and every later read uses that wrapper. For each map, one fresh id
 * mapper is shared by the single-map filter, the model-service mapper and the slot consumer, so
 * ids assigned in one step resolve in the next. Only Wi-Fi and BLE measurements of access points
 * accepted by isMyAccessPoint pass the technology filter.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.commons.specification.MemberOfSetSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.positioning.model.cisco.CiscoWCSSlotModel;
import com.sellenia.positioning.model.filter.MinimalFilteredModelService;
import com.sellenia.positioning.system.factory.PositioningSystemFactory;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.granularity.GranularityPolicy;
import com.sellenia.sitesurvey.model.infraredTransmitter.problems.SingleMapFilter;
import com.sellenia.sitesurvey.model.normalization.IdentityConversionFunctionProvider;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologySpecificationCapsule;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Maps the survey measurements of each map through the Cisco WCS slot model to a measurement sink.
 */
public class PositioningAlgorithmMeasurementMapper implements MeasurementMapper {
    
    final SiteSurveyDomain domain;
    private final ActiveProject activeProject;

    public PositioningAlgorithmMeasurementMapper(SiteSurveyDomain domain, ActiveProject activeProject) {
        // remove rails
        ProxyRailModel proxyRailModel = filterOutRailsAndOpenSpaces(domain.getRailModel());
        // Every later use of this.domain, including map, sees the rail-free wrapper and not the
        // domain the caller passed in.
        this.domain = new RailModelOverrideDomain(this, domain, proxyRailModel);
        this.activeProject = activeProject;
    }

    private ProxyRailModel filterOutRailsAndOpenSpaces(RailModel railModel) {
       return new NoRailsProxyRailModel(this, railModel);
    }

    @Override
    public void map(RadioMeasurementSink radioMeasurementSink) {
        // With no survey data there is nothing to map, and the sink receives no calls.
        if ( domain.getSurveyRepository().isEmpty() ) {
            return;
        }
        // Scanning units per map are collected once and handed to each map's slot consumer.
        Map units = MeasurementMapperUtil.getScanningUnitsPerMap(domain.getSurveyRepository());
        for (Iterator<?> iterator = domain.getMapRepository().iterator(); iterator.hasNext();) {
            com.sellenia.survey.model.map.Map map = (com.sellenia.survey.model.map.Map) iterator.next();
            // The same idMapper instance must reach the filter, the service mapper and the
            // consumer; separate instances would assign ids that do not agree.
            DomainToModelIdMapper idMapper = new DomainToModelIdMapper();
            // The factory looks the object up by name and returns it untyped; the cast throws
            // ClassCastException if another type is registered under that name.
            CiscoWCSSlotModel surveyPoints = (CiscoWCSSlotModel)PositioningSystemFactory.getObjectFactoryService().createObject("CiscoWCSSlotModel");
            
            // The two own-access-point sets are rebuilt from the repository on every map
            // iteration. The other arguments select identity conversion, normal view, smooth
            // granularity, a filter limited to this map, no prediction normalization and raw
            // extrapolation.
            DomainToModelServiceMapper domainToModelService = DomainToModelServiceMapper.createMapFilteringModelServiceMapper(new IdentityConversionFunctionProvider(), 
                VisualizationViewAsType.NORMAL, 
                RadioTechnologyUUIDDataProviderUtil.createWifi(domain), 
                RadioTechnologyUUIDDataProviderUtil.createBle(domain), 
                new RadioTechnologySpecificationCapsule( 
                        (Specification) new MemberOfSetSpecification((Collection)
                            domain
                                .getAccessPointRepository()
                                .accessPoints()
                                .filter(AccessPoint::isMyAccessPoint)
                                .flatMap(AccessPoint::accessPointMeasurements)
                                .collect(Collectors.toSet())
                        ),
                        (Specification) new MemberOfSetSpecification((Collection)
                                domain
                                    .getAccessPointRepository()
                                    .accessPoints()
                                    .filter(AccessPoint::isMyAccessPoint)
                                    .flatMap(AccessPoint::bleDeviceMeasurements)
                                    .collect(Collectors.toSet())
                            )        
                ), 
                customGranularity(), 
                Collections.emptyMap(), false,
                new SingleMapFilter(map, idMapper), 
                1.0, 
                PropagationService.NO_PREDICTION_NORMALIZATION, 
                idMapper, 
                ExtrapolationModeEnumType.RAW);
            
            try {
                // An interrupt during initialization ends the whole run, wrapped in a
                // RuntimeException.
                surveyPoints.initialize(new MinimalFilteredModelService(domainToModelService.map(domain, false, activeProject.getBinaryStore())));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            surveyPoints.forEachSlotWithSignals(new SlotSignalConsumer(this, idMapper, radioMeasurementSink, units));
        }
    }
    private GranularityPolicy customGranularity() {
        return new SmoothGranularityPolicy(this);
    }
}
