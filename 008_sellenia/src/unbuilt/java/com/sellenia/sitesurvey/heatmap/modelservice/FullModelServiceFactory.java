/*
 * Builds a ModelService from the site-survey domain by creating a DomainToModelServiceMapper and
 * running it over the domain, the 3D availability flag and the project's binary store.
 * createFactory fixes most inputs: a measurement selection that admits all measurements, a fresh
 * ActiveMapSelection, full visualization initialization and two new IdManagers. Each create() call
 * builds a fresh mapper, but every mapper gets the same id managers, which the factory owns for
 * its lifetime. The visualization initialization mode decides whether the mapper restricts the
 * output to a set of active maps or maps the whole domain.
 */
package com.sellenia.sitesurvey.heatmap.modelservice;

import com.sellenia.modelservice.ModelService;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationInitializationMode;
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
import com.sellenia.sitesurvey.project.modelservice.SiteSurveyMapFilter;
import com.sellenia.sitesurvey.selection.AllowAllMeasurementSelection;
import com.sellenia.sitesurvey.selection.MeasurementSelection;
import com.sellenia.sitesurvey.service.building.ThreeDeeMode;
import com.sellenia.survey.model.map.Map;

import java.util.Set;

public class FullModelServiceFactory implements ModelServiceFactory {

    private final ActiveProject activeProject;
    private final SiteSurveyDomain siteSurveyDomain;
    private final MeasurementSelection measurementSelection;
    private final ActiveMapSelection activeMapSelection;
    private final ThreeDeeMode threeDeeMode;
    private final VisualizationInitializationMode visualizationInitializationMode;
    private final ConversionFunctionProvider conversionFunctionProvider;
    /**
     * These two id managers are created once in createFactory and passed to every mapper, so
     * successive create() calls share them rather than starting from new ones.
     */
    private final IdManager<AccessPointMeasurement> accessPointMeasurementIdManager;
    private final IdManager<Radio> radioIdManager;

    /**
     * This is the only way to obtain an instance, because the constructor is private. The caller
     * supplies only the domain, project, conversion functions and 3D mode, and every other
     * collaborator is fixed here.
     */
    public static FullModelServiceFactory createFactory(SiteSurveyDomain siteSurveyDomain, ActiveProject activeProject,
                                                        ConversionFunctionProvider conversionFunctionProvider, ThreeDeeMode threeDeeMode) {
        return new FullModelServiceFactory(siteSurveyDomain, activeProject,
                 new AllowAllMeasurementSelection(), new ActiveMapSelection(), conversionFunctionProvider,
                 threeDeeMode, VisualizationInitializationMode.createWithFullInitialization(),
                 new IdManager<>(), new IdManager<>());
    }

    private FullModelServiceFactory(SiteSurveyDomain siteSurveyDomain,
                                    ActiveProject activeProject,
                                    MeasurementSelection measurementSelection,
                                    ActiveMapSelection activeMapSelection,
                                    ConversionFunctionProvider conversionFunctionProvider,
                                    ThreeDeeMode threeDeeMode,
                                    VisualizationInitializationMode visualizationInitializationMode,
                                    IdManager<AccessPointMeasurement> accessPointMeasurementIdManager,
                                    IdManager<Radio> idManager) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.activeProject = activeProject;
        this.measurementSelection = measurementSelection;
        this.conversionFunctionProvider = conversionFunctionProvider;
        this.threeDeeMode = threeDeeMode;
        this.activeMapSelection = activeMapSelection;
        this.visualizationInitializationMode = visualizationInitializationMode;
        this.accessPointMeasurementIdManager = accessPointMeasurementIdManager;
        // The constructor parameter is named idManager but holds the radio id manager.
        radioIdManager = idManager;
    }

    @Override
    public ModelService create() {
        // The mapper is rebuilt on each call, so the filtering decision and the active-map set
        // reflect the state of activeMapSelection and threeDeeMode at the moment create() runs.
        DomainToModelServiceMapper mapper = createMapper();
        return mapper.map(siteSurveyDomain, threeDeeMode.isThreeDeeAvailable(), activeProject.getBinaryStore());
    }

    private DomainToModelServiceMapper createMapper() {
        // When filtering is allowed, the mapper only keeps maps in an active set derived from the
        // currently selected object. Otherwise the full mapper below receives the same arguments
        // with no filter.
        if (visualizationInitializationMode.isMapFilteringAllowed()) {
            // The selected object is read here and again for the filter, so both the active set
            // and the filter are based on the same current selection, provided nothing changes it
            // between the two reads.
            Set<Map> activeMaps = MapFiltering.createLocalActiveMapSet(activeMapSelection.getSelectedObject(),
                                                                       siteSurveyDomain, threeDeeMode);
            MapFilter mapFilter = SiteSurveyMapFilter.create(activeMapSelection.getSelectedObject(), activeMaps);
            // Each branch creates a new AdjustableGranularityPolicy, so no granularity state
            // carries over between create() calls.
            return DomainToModelServiceMapper.createMapFilteringModelServiceMapper(conversionFunctionProvider,
                                      measurementSelection.getSpecification(), new AdjustableGranularityPolicy(),
                                      allowPropagation(), accessPointMeasurementIdManager, radioIdManager, mapFilter);

        } else {
            return DomainToModelServiceMapper.createFullModelServiceMapper(conversionFunctionProvider,
                                      measurementSelection.getSpecification(), new AdjustableGranularityPolicy(),
                                      allowPropagation(), accessPointMeasurementIdManager, radioIdManager);
        }
    }

    /**
     * Both mapper variants receive this flag, and it returns true in every case.
     */
    private boolean allowPropagation() {
        return true;
    }
}
