/*
 * Builds a ModelService from the site survey domain for heatmap computation. createFactory gathers
 * the domain, project, conversion settings, 3D controller and prediction options into a factory.
 * Each create() call then builds a fresh DomainToModelServiceMapper and maps the whole domain,
 * passing whether 3D mode is active and the project's binary store. The initialization mode
 * decides which mapper is built: when it allows map filtering, the mapper receives a filter built
 * from the maps near the selected one; otherwise the full mapper is used.
 */
package com.sellenia.sitesurvey.heatmap.modelservice;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.ModelService;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationInitializationMode;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologySpecificationCapsule;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProvider;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.sitesurvey.project.modelservice.SiteSurveyMapFilter;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;
import com.sellenia.accesspoint.ThreeDeeController;

import java.util.Collections;
import java.util.Set;

public class FullModelServiceFactory implements ModelServiceFactory {
    private final ActiveProject activeProject;
    private final SiteSurveyDomain siteSurveyDomain;
    private final ActiveMapSelection activeMapSelection;
    private final ThreeDeeController threeDeeMode;
    private final VisualizationInitializationMode visualizationInitializationMode;
    private final ConversionFunctionProvider conversionFunctionProvider;
    private final VisualizationViewAsType viewAsType;
    /**
     * Receiver height in metres, handed unchanged to whichever mapper is built.
     */
    private final double receiverHeightM;
    private RssiConversionFunctionSet predictionNormalization;
    private ExtrapolationModeEnumTypeValue inputExtrapolationMode;
    private final RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData;
    private final RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData;
    private final RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> measurementSpecs;

    /**
     * The only way to construct the factory, and it supplies its own collaborators: a newly
     * created ActiveMapSelection, the full-initialization mode, Wi-Fi and BLE id providers derived
     * from the domain, and a specification that selects all access point measurements. With this
     * mode, isMapFilteringAllowed returns false.
     */
    public static FullModelServiceFactory createFactory(SiteSurveyDomain siteSurveyDomain,
            ActiveProject activeProject, ConversionFunctionProvider conversionFunctionProvider,
            VisualizationViewAsType viewAsType, ThreeDeeController threeDeeMode, double receiverHeightM,
            RssiConversionFunctionSet predictionNormalization, ExtrapolationModeEnumTypeValue inputExtrapolationMode) {
        return new FullModelServiceFactory(siteSurveyDomain,
            activeProject,
            new ActiveMapSelection(),
            conversionFunctionProvider,
            viewAsType,
            threeDeeMode,
            VisualizationInitializationMode.createWithFullInitialization(),
            RadioTechnologyUUIDDataProviderUtil.createWifi(siteSurveyDomain),
            RadioTechnologyUUIDDataProviderUtil.createBle(siteSurveyDomain),
            RadioTechnologySpecificationCapsule.selectAllAccessPointMeasurements(),
            receiverHeightM,
            predictionNormalization,
            inputExtrapolationMode);

    }
    
    /**
     * Only stores its arguments, so every default is chosen by createFactory.
     */
    private FullModelServiceFactory(SiteSurveyDomain siteSurveyDomain, ActiveProject activeProject,
            ActiveMapSelection activeMapSelection, ConversionFunctionProvider conversionFunctionProvider,
            VisualizationViewAsType viewAsType,
            ThreeDeeController threeDeeMode, VisualizationInitializationMode visualizationInitializationMode,
            RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
            RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
            RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> measurementSpecs,
            double receiverHeightM, RssiConversionFunctionSet predictionNormalization,
            ExtrapolationModeEnumTypeValue inputExtrapolationMode) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.activeProject = activeProject;
        this.conversionFunctionProvider = conversionFunctionProvider;
        this.viewAsType = viewAsType;
        this.threeDeeMode = threeDeeMode;
        this.activeMapSelection = activeMapSelection;
        this.visualizationInitializationMode = visualizationInitializationMode;
        this.wifiIdData = wifiIdData;
        this.bleIdData = bleIdData;
        this.measurementSpecs = measurementSpecs;
        this.receiverHeightM = receiverHeightM;
        this.predictionNormalization = predictionNormalization;
        this.inputExtrapolationMode = inputExtrapolationMode;
    }

    /**
     * Nothing is cached. Each call builds a new mapper and a new granularity policy and reads
     * threeDeeMode.isActive() at that moment, so the 3D state in effect when create() runs decides
     * the result.
     */
    @Override
    public ModelService create() {
        return createMapper().map(siteSurveyDomain, threeDeeMode.isActive(), activeProject.getBinaryStore());
    }

    /**
     * Asks the initialization mode to choose between the map-filtering mapper and the full mapper.
     * Both receive the same conversion, view, id, specification, height, normalization and
     * extrapolation inputs, plus a new AdjustableGranularityPolicy, an empty map and a propagation
     * flag of true.
     */
    private DomainToModelServiceMapper createMapper() {
        if (visualizationInitializationMode.isMapFilteringAllowed()) {
            // This one id mapper instance is given both to the map filter and to the service
            // mapper built below.
            DomainToModelIdMapper mapper = new DomainToModelIdMapper();
            // The active set comes from the selected map and the controller's current 3D level;
            // MapFiltering uses the level's floor count to choose either neighbouring floors or
            // the whole building.
            Set<Map> activeMapSet = MapFiltering.createLocalActiveMapSet(activeMapSelection.getSelectedObject(), siteSurveyDomain, threeDeeMode);
            SiteSurveyMapFilter siteSurveyMapFilter = SiteSurveyMapFilter.create(mapper, activeMapSelection.getSelectedObject(), activeMapSet);
            return DomainToModelServiceMapper.createMapFilteringModelServiceMapper(
                    conversionFunctionProvider,
                    viewAsType,
                    wifiIdData,
                    bleIdData,
                    measurementSpecs,
                    new AdjustableGranularityPolicy(),
                    Collections.emptyMap(),
                    allowPropagation(),
                    siteSurveyMapFilter,
                    receiverHeightM,
                    predictionNormalization,
                    mapper,
                    inputExtrapolationMode
            );
        } else {
            // Taken when map filtering is not allowed; this variant takes no map filter and no id
            // mapper argument.
            return DomainToModelServiceMapper.createFullModelServiceMapper(
                conversionFunctionProvider,
                viewAsType,
                wifiIdData,
                bleIdData,
                measurementSpecs,
                new AdjustableGranularityPolicy(),
                Collections.emptyMap(),
                allowPropagation(),
                receiverHeightM,
                predictionNormalization,
                inputExtrapolationMode
            );
        }
    }

    /**
     * Fixed at true, so both mapper variants are always told that propagation is allowed.
     */
    private boolean allowPropagation() {
        return true;
    }
}
