/*
 * Builds a model service from the whole site survey domain by choosing a domain-to-model mapper.
 * create asks the initialization mode whether map filtering is allowed. If it is, create gathers
 * the local active maps around the selected map and builds a filtering mapper that shares one id
 * mapper with the map filter; otherwise it builds a full mapper. Both paths get the same
 * conversion, view type, Wi-Fi and BLE id data, reset predicates, propagation flag, receiver
 * height, normalization and extrapolation mode. Updating an existing service does nothing here.
 */
package com.sellenia.sitesurvey.heatmap.modelservice;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.ModelService;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationInitializationMode;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.filtering.ResetDataSourcePredicates;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProvider;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.sitesurvey.project.modelservice.SiteSurveyMapFilter;
import com.sellenia.support.ThreeDeeModeController;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.control.VisualizationDataModelInitializationMode;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.util.Collections;
import java.util.Set;

/**
 * Model service factory that maps the whole domain, filtering maps only when the initialization mode allows it.
 */
public class FullModelServiceFactory implements ModelServiceFactory {
    private final ActiveProject activeProject;
    private final SiteSurveyDomain siteSurveyDomain;
    /**
     * createFactory supplies a fresh selection object; only the filtering path reads its selected
     * map.
     */
    private final ActiveMapSelection activeMapSelection;
    /**
     * Read on every create call for whether 3D is active, and on the filtering path for its floor
     * mode through MapFiltering.
     */
    private final ThreeDeeModeController threeDeeMode;
    /**
     * Decides between the filtering mapper and the full mapper each time a service is created.
     */
    private final VisualizationInitializationMode visualizationInitializationMode;
    private final ConversionFunctionProvider conversionFunctionProvider;
    private final VisualizationViewAsType viewAsType;
    /**
     * Passed unchanged to whichever mapper is built, together with receiverHeightM and
     * inputExtrapolationMode.
     */
    private RssiConversionFunctionSet predictionNormalization;
    private final double receiverHeightM;
    private ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode;

    /**
     * Id data providers for Wi-Fi and BLE, both built from the same domain in createFactory.
     */
    private final RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData;
    private final RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData;
    /**
     * Reset predicates passed to both kinds of mapper; createFactory sets them to matchAll.
     */
    private final ResetDataSourcePredicates resetDataSourcePredicates;


    /**
     * The only public way to build this factory. It fixes the initialization mode to full
     * initialization, whose isMapFilteringAllowed returns false. As a result, services from this
     * factory always come from the full mapper, and the fresh map selection is never read. Wi-Fi
     * and BLE id data are derived from the given domain.
     */
    public static FullModelServiceFactory createFactory(
            SiteSurveyDomain siteSurveyDomain, ActiveProject activeProject,
            ConversionFunctionProvider conversionFunctionProvider,
            VisualizationViewAsType viewAsType,
            ThreeDeeModeController threeDeeMode,
            double receiverHeightM,
            RssiConversionFunctionSet predictionNormalization,
            ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode) {
        return new FullModelServiceFactory(siteSurveyDomain, activeProject, new ActiveMapSelection(),
                                           conversionFunctionProvider, viewAsType,   threeDeeMode,
                                                  VisualizationInitializationMode.createWithFullInitialization(),
                                                                                   RadioTechnologyUUIDDataProviderUtil.createWifi(siteSurveyDomain),
                                                                                        RadioTechnologyUUIDDataProviderUtil.createBle(siteSurveyDomain),
                                                                                                                             ResetDataSourcePredicates.matchAll(),
                                                                                                                             receiverHeightM, predictionNormalization, inputExtrapolationMode);
    }


    private FullModelServiceFactory(
            SiteSurveyDomain siteSurveyDomain, ActiveProject activeProject,
            ActiveMapSelection activeMapSelection,
            ConversionFunctionProvider conversionFunctionProvider,
            VisualizationViewAsType viewAsType,
            ThreeDeeModeController threeDeeMode,
            VisualizationInitializationMode visualizationInitializationMode,
            RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
            RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
            ResetDataSourcePredicates resetDataSourcePredicates,
            double receiverHeightM,
            RssiConversionFunctionSet predictionNormalization,
            ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.activeProject = activeProject;
        this.conversionFunctionProvider = conversionFunctionProvider;
        this.viewAsType = viewAsType;
        this.threeDeeMode = threeDeeMode;
        this.activeMapSelection = activeMapSelection;
        this.visualizationInitializationMode = visualizationInitializationMode;
        this.wifiIdData = wifiIdData;
        this.bleIdData = bleIdData;
        this.resetDataSourcePredicates = resetDataSourcePredicates;
        this.receiverHeightM = receiverHeightM;
        this.predictionNormalization = predictionNormalization;
        this.inputExtrapolationMode = inputExtrapolationMode;
    }

    @Override
    public ModelService create() {
        final DomainToModelServiceMapper mapper = createMapper();
        // A new mapper is built on each call, so every service reflects the initialization mode,
        // selection and 3D state at that moment; the 3D flag and the active project's binary store
        // go to the mapping itself.
        return mapper.map(siteSurveyDomain, threeDeeMode.isThreeDeeActive(), activeProject.getBinaryStore());
    }

    private DomainToModelServiceMapper createMapper() {
        if (visualizationInitializationMode.isMapFilteringAllowed()) {
            // One id mapper instance is handed to both the map filter and the filtering mapper, so
            // both work with the same id mapper object.
            DomainToModelIdMapper mapper = new DomainToModelIdMapper();
            // The local set comes from MapFiltering: the selected map alone when it lies in no
            // building, otherwise maps of its building limited by the 3D controller's floor count.
            Set<Map> localActiveMaps =
                    MapFiltering.createLocalActiveMapSet(activeMapSelection.getSelectedObject(), siteSurveyDomain, threeDeeMode);
            SiteSurveyMapFilter mapFilterService = SiteSurveyMapFilter.create(mapper, activeMapSelection.getSelectedObject(),
                                                                              localActiveMaps);

            // Each call gets a fresh AdjustableGranularityPolicy and an empty map argument.
            return DomainToModelServiceMapper
                    .createMapFilteringModelServiceMapper(conversionFunctionProvider, viewAsType,
                                                                   wifiIdData,
                                                                   bleIdData,
                                                                   resetDataSourcePredicates,
                                                                   new AdjustableGranularityPolicy(),
                                                                   Collections.emptyMap(), allowPropagation(),
                                                                   mapFilterService, receiverHeightM,
                                                                   predictionNormalization, mapper, inputExtrapolationMode);
        }
        // Same inputs as the filtering path, minus the map filter and the id mapper.
        return DomainToModelServiceMapper.createFullModelServiceMapper(
                conversionFunctionProvider, viewAsType,
                wifiIdData,
                bleIdData,
                resetDataSourcePredicates,
                new AdjustableGranularityPolicy(), Collections.emptyMap(), allowPropagation(),
                receiverHeightM, predictionNormalization, inputExtrapolationMode);
    }

    /**
     * Fixed at true, so both kinds of mapper are always told to allow propagation.
     */
    private boolean allowPropagation() {
        return true;
    }

    /**
     * Leaves the given service untouched for every mode; callers that need updates get nothing
     * from this factory.
     */
    @Override
    public void updateModelService(final ModelService modelService, VisualizationDataModelInitializationMode mode) {
    }
}
