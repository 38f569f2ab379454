/*
 * Holds the currently loaded survey data, meaning the ESX data and the SiteSurveyDomain parsed
 * from it, and builds ModelService instances from that data. Callers first set the ESX data and
 * then call parseEsxDataIntoDomain. That call creates a fresh domain, parses the ESX data into it,
 * and removes access points owning a radio that fails the relevant-radio specification. Unless
 * prediction is enabled, it also clears access point positions. The createModelService overloads
 * read the domain and binary store that this sequence leaves behind, and closeActiveModel drops
 * both references, so a new load has to repeat the whole sequence.
 */
package com.sellenia.survey.modelservice;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.commons.specification.MemberOfSetSpecification;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.ModelService;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.granularity.ImmutableGranularityPolicy;
import com.sellenia.sitesurvey.model.normalization.BaseConversionFunctionProvider;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.MapFilter;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologySpecificationCapsule;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.sitesurvey.project.properties.EsxProperties;
import com.sellenia.sitesurvey.project.reader.AntennaTypeLookup;
import com.sellenia.survey.esx.EsxData;
import com.sellenia.survey.esx.EsxService;
import com.sellenia.survey.model.adapter.NullWlanAdapterLookUp;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class BaseModelServiceService {

    /**
     * Default provider used by the no-argument createModelService.
     */
    private final ConversionFunctionProvider conversionFunctionProvider;
    /**
     * Decides which radios survive loading; parseEsxData removes each access point that owns any
     * radio failing it.
     */
    private final Specification<Radio> relevantRadiosSpecification;
    private SiteSurveyDomain domain;
    private EsxData esxData;
    /**
     * When false, parseEsxData clears the positions of access points that have measured radios.
     */
    private boolean predictionEnabledByModel;

    public BaseModelServiceService(ConversionFunctionProvider conversionFunctionProvider, Specification<Radio> relevantRadioSpecification) {
        this.conversionFunctionProvider = conversionFunctionProvider;
        this.relevantRadiosSpecification = relevantRadioSpecification;
    }

    @Deprecated
    public ModelService getModelService() {
        // Builds a new ModelService on every call; nothing is cached.
        return createModelService();
    }

    public ModelService createModelService() {
        return createModelService(getConversionFunctionProvider());
    }

    public ModelService createModelService(ConversionService conversionService) {
        // Wraps the conversion service in a BaseConversionFunctionProvider and continues with the
        // provider overload.
        return createModelService(new BaseConversionFunctionProvider(conversionService));
    }

    public ModelService createModelService(ConversionFunctionProvider conversionFunctionProvider) {
        // Delegates to PositioningModelServiceFactory, which maps the whole domain without a map
        // filter.
        return new PositioningModelServiceFactory(conversionFunctionProvider).create(getEsxData().getBinaryStore(), getDomain());
    }

    /**
     * Works like the factory path but passes the map filter and a DomainToModelIdMapper to the
     * mapper. It reads the domain field directly, so parseEsxDataIntoDomain must have run first.
     */
    public ModelService createModelService(final ConversionFunctionProvider conversionFunctionProvider, MapFilter filter) {
        DomainToModelIdMapper domainToModelIdMapper = new DomainToModelIdMapper();

        // Only measurements belonging to access points flagged by isMyAccessPoint are admitted,
        // for Wi-Fi here and for BLE in the next specification.
        Specification<AccessPointMeasurement> myAcceessPointMeasurementsSpecification = new MemberOfSetSpecification<>(domain.getAccessPointRepository().accessPoints().
                filter(AccessPoint::isMyAccessPoint).
                flatMap(AccessPoint::accessPointMeasurements).
                collect(Collectors.toSet()));
        Specification<BleDeviceMeasurement> myAcceessPointBleMeasurementsSpecification = new MemberOfSetSpecification<>(domain.getAccessPointRepository().accessPoints().
                filter(AccessPoint::isMyAccessPoint).
                flatMap(AccessPoint::bleDeviceMeasurements).
                collect(Collectors.toSet()));


        final boolean allowPropagationWithinMap = true;
        DomainToModelServiceMapper mapper = DomainToModelServiceMapper.createMapFilteringModelServiceMapper(
                conversionFunctionProvider,
                VisualizationViewAsType.NORMAL,
                RadioTechnologyUUIDDataProviderUtil.createWifi(domain),
                RadioTechnologyUUIDDataProviderUtil.createBle(domain),
                new RadioTechnologySpecificationCapsule<>(
                        myAcceessPointMeasurementsSpecification,
                        myAcceessPointBleMeasurementsSpecification
                ),
                new ImmutableGranularityPolicy(),
                Collections.emptyMap(),
                allowPropagationWithinMap,
                filter,
                1.0,
                PropagationService.NO_PREDICTION_NORMALIZATION,
                domainToModelIdMapper,
                ExtrapolationModeEnumType.HYBRID);
        final boolean allowPropagationBetweenMapsInABuilding = true;
        // The value true is passed along with the binary store that the ESX data holds.
        return mapper.map(getDomain(), allowPropagationBetweenMapsInABuilding, getEsxData().getBinaryStore());
    }

    public void parseEsxDataIntoDomain() throws IOException {
        // Always starts from a new domain, so entities from a previously loaded model cannot mix
        // in before parsing.
        setDomain(createDomain());
        parseEsxData();
    }

    public void closeActiveModel() {
        // Only the references are cleared here; ModelServiceService clears the ESX data itself
        // before calling this.
        setEsxData(null);
        setDomain(null);
    }

    public SiteSurveyDomain createDomain() {
        return DefaultSiteSurveyDomain.createReadOnlyNoPingSessionsAllowed();
    }

    public void setDomain(SiteSurveyDomain domain) {
        this.domain = domain;
    }

    public SiteSurveyDomain getDomain() {
        return domain;
    }

    public ConversionFunctionProvider getConversionFunctionProvider() {
        return conversionFunctionProvider;
    }

    public Specification<Radio> getRelevantRadiosSpecification() {
        return relevantRadiosSpecification;
    }

    public List<Map> getMaps() {
        // Returns a copy, so callers can change the list without touching the repository.
        return new ArrayList<>(getDomain().getMapRepository().listAll());
    }

    public EsxData getEsxData() {
        return esxData;
    }

    public void setEsxData(EsxData esxData) {
        this.esxData = esxData;
    }

    public boolean isPredictionEnabledByModel() {
        return predictionEnabledByModel;
    }

    public void setPredictionEnabledByModel(boolean predictionEnabledByModel) {
        this.predictionEnabledByModel = predictionEnabledByModel;
    }

    public void parseEsxData() throws IOException {
        // Parsing gets a null-object WLAN adapter lookup, an InvokingThreadExecutor, a null
        // antenna type lookup and a callback that ignores project details.
        getEsxData().parseDomainModel(getDomain(),
                NullWlanAdapterLookUp.INSTANCE,
                new InvokingThreadExecutor(),
                AntennaTypeLookup.NULL_LOOKUP,
                projectDetails -> {});
        //Needs to be called after accesspoints have been parsed
        keepMatchingRadiosFrom(getDomain(), getRelevantRadiosSpecification());
        if (!isPredictionEnabledByModel()){
            stripPositionsFromAccessPoints();
        }        
    }

    private void keepMatchingRadiosFrom(SiteSurveyDomain domain, Specification<Radio> keepSpecification) {
        // The radios to delete are those that do not match the keep specification.
        final Specification<Radio> deleteSpecification = new NotSpecification<>(keepSpecification);
        final List<Radio> radios = CollectionUtils.listFrom(domain.getAccessPointRepository().findAllRadios(deleteSpecification));
        // Owners go into a set, so an access point with several failing radios is removed only
        // once; all owners are collected before any removal starts.
        final Set<AccessPoint> toBeRemovedAccessPoints = accessPointsFrom(radios);
        // Removing the whole access point also discards its other radios, even those that matched
        // the keep specification.
        for (AccessPoint each : toBeRemovedAccessPoints) {
            domain.getAccessPointRepository().remove(each);
        }
    }

    private Set<AccessPoint> accessPointsFrom(List<Radio> radios) {
        final Set<AccessPoint> result = new HashSet<>();
        for (Radio each : radios) {
            result.add(each.getOwner());
        }
        return result;
    }
    
    
    /**
     * Runs after pruning, so only kept access points lose their positions; an access point with
     * several measured radios is cleared once per radio, with the same result.
     */
    private void stripPositionsFromAccessPoints() {
       getDomain().getAccessPointRepository().allMeasuredRadios().
            forEach(radio -> {
            AccessPoint owner = radio.getOwner();
            owner.clearPosition();
        });
    }

    public EsxProperties parseEsxProperties() {
        // Reads straight from the ESX data's binary store, so ESX data must be set before this is
        // called.
        return EsxService.parseEsxProperties(esxData.getBinaryStore());
    }
}
