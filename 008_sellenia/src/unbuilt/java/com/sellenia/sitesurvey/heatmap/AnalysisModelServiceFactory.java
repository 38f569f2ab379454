/*
 * Builds heatmap model services from the site survey domain in two forms, positioning and site
 * survey. Each form picks its map from the reporting selection when the reporting map set is
 * non-empty, otherwise from the GUI's active map selection. It then derives a set of maps through
 * MapFiltering, wraps them in a map filter and hands that filter, with a conversion provider, the
 * granularity policy and the two id managers, to DomainToModelServiceMapper. Finally it maps the
 * domain using the active project's binary store. All collaborators are fixed at construction, so
 * each call reflects the current selections and adapter state.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.modelservice.ModelService;
import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.heatmap.modelservice.MapFiltering;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.MapFilter;
import com.sellenia.sitesurvey.project.modelservice.PositioningMapFilter;
import com.sellenia.sitesurvey.project.modelservice.SiteSurveyMapFilter;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.service.building.ThreeDeeMode;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.VisualizationVariables;

import java.util.Set;

import org.apache.log4j.Logger;

public class AnalysisModelServiceFactory {
    private static final Logger LOGGER = Logger.getLogger(AnalysisModelServiceFactory.class);
    
	private final SiteSurveyDomain siteSurveyDomain;
	private final AdjustableGranularityPolicy granularityPolicy;
	private final IdManager<Radio> radioIdManager;
	private final IdManager<AccessPointMeasurement> measurementIdManager;
	private final ActiveProject activeProject;
	private final ActiveMapSelection activeMapSelection;
	private final WlanAdapterService wlanAdapterService;

	public AnalysisModelServiceFactory(final SiteSurveyDomain siteSurveyDomain,
			final AdjustableGranularityPolicy granularityPolicy, final IdManager<Radio> radioIdManager,
			final IdManager<AccessPointMeasurement> measurementIdManager, final ActiveProject activeProject,
			ActiveMapSelection activeMapSelection, WlanAdapterService wlanAdapterService) {
	    
        this.siteSurveyDomain = siteSurveyDomain;
        this.granularityPolicy = granularityPolicy;
		this.radioIdManager = radioIdManager;
        this.measurementIdManager = measurementIdManager;
		this.activeProject = activeProject;
		this.activeMapSelection = activeMapSelection;
        this.wlanAdapterService = wlanAdapterService;
	}

    /**
     * FULL propagation uses the same global set as positioning, while any other propagation mode
     * restricts the set to the local maps computed for that mode.
     */
    private Set<Map> createSiteSurveyMapSet(ThreeDeeMode.Propagation propagation, Map visibleMap) {
        if (propagation == ThreeDeeMode.Propagation.FULL) {
            return createPositioningMapSet(visibleMap);
        }
        else {
            return MapFiltering.createLocalActiveMapSet(visibleMap, siteSurveyDomain, propagation);
        }
    }
    
    /**
     * Site survey uses the adapter's own conversion functions, whereas positioning converts to a
     * generic adapter.
     */
    private ConversionFunctionProvider getSiteSurveyConversionFunctionProvider() {
        return wlanAdapterService.getConversionFunctionProvider();
    }
    
    private ConversionFunctionProvider getPositioningConversionFunctionProvider() {
        return wlanAdapterService.getToGenericAdapterConversionFunctionProvider();
    }
    
    private Set<Map> createPositioningMapSet(Map visibleMap) {
        return MapFiltering.createGlobalActiveMapSet(visibleMap, siteSurveyDomain);
	}

    /**
     * Only the source of the map differs between reporting and GUI use; the selected object is
     * cast to Map, and the domain is always mapped with true as the second argument.
     */
    public ModelService createPositioningModelService(boolean propagationEnabled,
            Set<Map> reportingMapSet, ObjectSelection<Map> reportingActiveMapSelection) {
        
        PositioningMapFilter filter;
        if (isReporting(reportingMapSet)) {
            filter = PositioningMapFilter.create(createPositioningMapSet((Map) reportingActiveMapSelection
                    .getSelectedObject()));
            LOGGER.debug(String.format("Filter for reporting: %s", filter));
        }
        else {
            filter = PositioningMapFilter.create(createPositioningMapSet((Map) activeMapSelection
                    .getSelectedObject()));
            LOGGER.debug(String.format("Filter for GUI: %s", filter));
        }
        
        // The fixed specification built from true is passed in the same position in both factory
        // methods.
        DomainToModelServiceMapper mapper = DomainToModelServiceMapper
                .createMapFilteringModelServiceMapper(getPositioningConversionFunctionProvider(),
                        new FixedBooleanSpecification(true), granularityPolicy, propagationEnabled,
                        measurementIdManager, radioIdManager, filter);
        return mapper.map(siteSurveyDomain, true, activeProject.getBinaryStore());
    }

    /**
     * Reporting is decided only by whether the set is non-empty; its contents are not read here.
     */
    private boolean isReporting(Set<Map> reportingMapSet) {
        return !reportingMapSet.isEmpty();
    }
    
    /**
     * Propagation is allowed unless the extrapolation mode is RAW, and threeDeeAvailable is
     * forwarded to the mapper instead of being fixed to true.
     */
    public ModelService createSiteSurveyModelService(SignalPredictionMode mode, boolean threeDeeAvailable,
            Set<Map> reportingMapSet, ObjectSelection<Map> reportingActiveMapSelection) {
        boolean propagationAllowed = mode.getExtrapolationMode() != VisualizationVariables.ExtrapolationMode.RAW;
        
        MapFilter mapFilter = null;
        if (isReporting(reportingMapSet)) {
            Map activeReportingMap = reportingActiveMapSelection.getSelectedObject();
            mapFilter = SiteSurveyMapFilter.create(activeReportingMap, 
                    createSiteSurveyMapSet(mode.getPropagation(), activeReportingMap));
            LOGGER.debug(String.format("Filter for reporting: %s", mapFilter));
        }
        else {
            Map activeMap = activeMapSelection.getSelectedObject();
            mapFilter = SiteSurveyMapFilter.create(activeMap, 
                    createSiteSurveyMapSet(mode.getPropagation(), activeMap));
            LOGGER.debug(String.format("Filter for GUI: %s", mapFilter));
        }

        DomainToModelServiceMapper mapper = DomainToModelServiceMapper
                .createMapFilteringModelServiceMapper(getSiteSurveyConversionFunctionProvider(),
                        new FixedBooleanSpecification(true), granularityPolicy, propagationAllowed,
                        measurementIdManager, radioIdManager, mapFilter);
        return mapper.map(siteSurveyDomain, threeDeeAvailable, activeProject.getBinaryStore());
    }
}
