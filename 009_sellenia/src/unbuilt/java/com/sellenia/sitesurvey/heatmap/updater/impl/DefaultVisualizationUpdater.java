/*
 * Implements the heatmap updater around a VisualizationManagerImpl it creates, feeding it data
 * from a HeatmapInputProvider and the SiteSurveyDomain. update is the main path. When the data
 * model is flagged for initialization, it either rebuilds the model service (full reset) or
 * refreshes the existing one (partial reset), then pushes my-AP ids and capacity requirements. On
 * every call it also refreshes association limits and area coverage requirements and sets the
 * interest region for a valid active map. invalidateCachedData and clear raise the flag, and a
 * full reset updates a hybrid extrapolation flag whose observers hear only about changes.
 */
package com.sellenia.sitesurvey.heatmap.updater.impl;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.EmptyModelService;
import com.sellenia.modelservice.ModelService;
import com.sellenia.performance.metric.ComponentMetrics;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.filter.MinimalFilteredModelService;
import com.sellenia.progress.MultiToSingleTaskTransformer;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.PositioningModelInitializationProgressListener;
import com.sellenia.sitesurvey.heatmap.VisualizationDataModelInitializationState;
import com.sellenia.sitesurvey.heatmap.VisualizationLogger;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationDataCache;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.project.modelservice.RequirementMapper;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.InterestRegion;
import com.sellenia.visualization.NextGenerationVisualization;
import com.sellenia.visualization.NullNextGenerationVisualization;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.Requirements;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.administration.VisualizationManager;
import com.sellenia.visualization.capacity.ActiveCapacityRequirementsManager;
import com.sellenia.visualization.capacity.MaximumAccessPointLimitsManager;
import com.sellenia.visualization.capacity.TrafficProfileManager;
import com.sellenia.visualization.control.VisualizationDataModelInitializationMode;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.wifi.WlanBand;
import com.sellenia.support.CapacityRequirementFactory;
import com.sellenia.support.CapacityRequirementService;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.VisualizationManagerImpl;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultVisualizationUpdater implements VisualizationDataCache, VisualizationUpdater {
    /**
     * Read once at class load; only the text true, in any letter case, enables the tweak windows.
     */
    private static final boolean SHOW_TWEAKS_WINDOW = Boolean.parseBoolean(System.getProperty("showVisualizationTweaksWindow"));
    private final static Logger LOGGER = LoggerFactory.getLogger("com.sellenia.sitesurvey.heatmap.updater.impl");

    /**
     * Starts true so the first update initializes the data model. invalidateCachedData and clear
     * set it again.
     */
    private boolean dataModelRequiresInitialization = true;
    /**
     * Created in the constructor and owned by this updater; most methods simply delegate to it.
     */
    private final VisualizationManager visualizationManager;
    private final SiteSurveyDomain domain;
    private final CapacityRequirementService capacityRequirementService;
    private final HeatmapInputProvider heatmapInputDataProvider;
    /**
     * Source of the active capacity settings, read both for the association limit and for the
     * capacity requirements.
     */
    private final CapacitySettingsManager networkCapacitySettingService;

    /**
     * Reused across calls: update resets it and refills the area requirements, which also drops
     * the base requirement, while configureRequirements sets the base and builds from whatever
     * area requirements the last update collected.
     */
    private final CoverageRequirementBuilder<Requirements> coverageRequirementBuilder = new CoverageRequirementBuilder<>();
    /**
     * Null until a full reset and again after clear; after a partial reset it keeps the mapper of
     * the last full reset, which update uses to turn the active map id into a model id.
     */
    private DomainToModelIdMapper domainToModelIdMapper;

    /**
     * Returned as the extrapolation-mode observable and fired only when the hybrid flag actually
     * changes.
     */
    private final UpdateSupport extrapolationModeUpdateSupport = new UpdateSupport();
    /**
     * Starts true, so a first full reset whose maximum mode is RAW flips it and notifies
     * observers.
     */
    private boolean isCurrentModeHybrid = true;
    /**
     * Boolean.getBoolean reads the system property enable-location-quality; it is used only to
     * decide on the second tweaks window.
     */
    private final boolean locationQualityEnabled = Boolean.getBoolean("enable-location-quality");
    /**
     * Null before the first full reset and after clear; a null value forces the next
     * initialization to be a full one.
     */
    private ModelServiceData modelService;


    public DefaultVisualizationUpdater(final SiteSurveyDomain domain,
                                       final CapacityRequirementService capacityRequirementService,
                                       final CapacitySettingsManager networkCapacitySettingService,
                                       final HeatmapInputProvider heatmapInputDataProvider) {
        this.domain = domain;
        this.capacityRequirementService = capacityRequirementService;
        this.networkCapacitySettingService = networkCapacitySettingService;
        this.heatmapInputDataProvider = heatmapInputDataProvider;
        this.visualizationManager = new VisualizationManagerImpl();
        // Positioning-model initialization reports progress per task; the transformer folds it
        // into a single-task listener.
        this.visualizationManager.addProgressListenerForPositioningSystem(new MultiToSingleTaskTransformer(
                new PositioningModelInitializationProgressListener()));
        // The location quality window opens only when both system properties are set.
        if (SHOW_TWEAKS_WINDOW) {
            VisualizationTweaks.showTweaksWindow();
            if(locationQualityEnabled)
                LocationRFQualityTweaks.showTweaksWindow();
        }
    }

    /**
     * Applies the configured maximum number of associated clients to every frequency band of every
     * known WLAN band, then reinitializes the access point limits. With a limit of 32, for
     * example, each frequency band of each band gets 32 before initializeAccessPointLimits runs.
     */
    private void updateAssociatedClientLimits() {
        Optional<Integer> maxAssociatedClientsAmount = networkCapacitySettingService.getActiveSettings().getMaxAssociatedClientsAmount();
        MaximumAccessPointLimitsManager trafficProfileManager = getTrafficProfileManager();
        // getTrafficProfileManager can return null, and then no limits are touched.
        if (trafficProfileManager == null)
            return;
        // Without a configured maximum the per-band limits are left as they are and only the
        // initialization below runs.
        if (maxAssociatedClientsAmount.isPresent())
            for (WlanBand band : WlanBand.knownValues()) {
                band.getFrequencyBands()
                    .forEach(freqBand ->
                                 trafficProfileManager.setMaximumNumberOfAssociationsLimit(band, freqBand,
                                                                                           maxAssociatedClientsAmount.get()));
            }
        trafficProfileManager.initializeAccessPointLimits();
    }

    /**
     * Collects the ids of all measurements of Wi-Fi and BLE radios on access points marked as my
     * AP, mapped through the provider's UUID providers, and hands both sets to the manager keyed
     * by radio technology.
     */
    private void updateMyAps() {
        // A technology whose UUID provider is null keeps this empty set, so the manager always
        // receives both keys; collecting into sets collapses duplicate ids.
        Set<?> wifiMyApIds = Collections.emptySet();
        if (heatmapInputDataProvider.getWifiIdData().getAccessPointMeasurementUUIDProvider() != null)
            wifiMyApIds = domain.getAccessPointRepository().accessPoints()
                                .filter(AccessPoint::isMyAccessPoint)
                                .flatMap(AccessPoint::wifiRadios)
                                .flatMap(WifiRadio::accessPointMeasurements)
                                .map(meas -> heatmapInputDataProvider.getWifiIdData().getAccessPointMeasurementUUIDProvider().getId(meas))
                                .collect(Collectors.toSet());

        Set<?> bleMyApIds = Collections.emptySet();
        if (heatmapInputDataProvider.getBleIdData().getAccessPointMeasurementUUIDProvider() != null)
            bleMyApIds = domain.getAccessPointRepository().accessPoints()
                               .filter(AccessPoint::isMyAccessPoint)
                               .flatMap(AccessPoint::bleRadios)
                               .flatMap(BleRadio::accessPointMeasurements)
                               .map(meas -> heatmapInputDataProvider.getBleIdData().getAccessPointMeasurementUUIDProvider().getId(meas))
                               .collect(Collectors.toSet());

        visualizationManager.setRadiosForMyAPSelection(ImmutableMap.of(RadioTechnology.IEEE802_11, wifiMyApIds,
                                                                       RadioTechnology.BLUETOOTH, bleMyApIds));
    }

    /**
     * Only raises the flag; the rebuild happens on the next update.
     */
    @Override
    public void invalidateCachedData() {
        dataModelRequiresInitialization = true;
    }

    @Override
    public void update(final VisualizationViewAsType viewAsType, Optional<ComponentMetrics> componentMetrics) throws InterruptedException, InitializationException {
        if (LOGGER.isTraceEnabled())
            LOGGER.trace("DefaultVisualizationUpdater.update viewAsType:" + viewAsType + " datamModelRequiresInitialization:" + dataModelRequiresInitialization);

        // The view type is applied on every call, before any reset.
        visualizationManager.setVisualizationViewAsType(viewAsType);

        // Without the flag, only the my-AP ids are refreshed before the steps every call runs.
        if (dataModelRequiresInitialization) {
            if (LOGGER.isTraceEnabled())
                LOGGER.trace("DefaultVisualizationUpdater.update visualizationManager reset start");
            VisualizationDataModelInitializationState visualizationDataModelInitializationState =
                heatmapInputDataProvider.getVisualizationDataModelInitializationState();
            VisualizationDataModelInitializationMode initializationMode =
                visualizationDataModelInitializationState.getInitializationMode();
            // A full reset happens when the provider asks for one or when there is no model
            // service yet, that is, on the first run or after clear.
            if (initializationMode.fullInitialization() || modelService == null) {
                if (LOGGER.isTraceEnabled())
                    LOGGER.trace("requesting full reset");
                // clear drops the old mapper and model service and resets the manager to an empty
                // model before the new one is built; it raises the flag again, which is lowered
                // below only on success.
                clear();
                VisualizationLogger.getLogger().debug("Creating new model service");
                // The manager works on the floor-based filtered wrapper, not on the provider's
                // model service directly.
                modelService = new ModelServiceData(heatmapInputDataProvider.createModelService());
                domainToModelIdMapper = modelService.get().getDomainToModelIdMapper();
                // The full reset returns the extrapolation mode per radio technology, which drives
                // the hybrid flag.
                updateCurrentExtrapolationMode(visualizationManager.reset(modelService.get(),componentMetrics));
            }
            else {
                if (LOGGER.isTraceEnabled())
                    LOGGER.trace("requesting partial reset");
                // The provider updates the unfiltered model service for the requested mode, and
                // the manager then resets partially from the filtered wrapper around that same
                // instance.
                heatmapInputDataProvider.updateModelService(modelService.getOriginal(), initializationMode);
                visualizationManager.partialReset(modelService.get(), initializationMode,componentMetrics);
            }
            // After either reset, the my-AP ids and capacity requirements are pushed again because
            // the manager's model changed.
            updateMyAps();
            updateAreaCapacityRequirements();
            // Marked initialized only after every step above has returned; if one throws, the flag
            // stays true and the next update retries the initialization.
            visualizationDataModelInitializationState.markDataModelAsInitialized();
            dataModelRequiresInitialization = false;
            if (LOGGER.isTraceEnabled())
                LOGGER.trace("DefaultVisualizationUpdater.update visualizationManager reset done");
        } else
            updateMyAps();

        // Association limits and area coverage requirements are refreshed on every update, not
        // only after a reset.
        updateAssociatedClientLimits();

        updateAreaCoverageRequirements();

        Map activeMap = heatmapInputDataProvider.getActiveMap();

        // An active map that is missing from the domain's map repository is dropped with a
        // warning, so no interest region is set for it.
        if (activeMap != null && !isMapValidInDomain(activeMap)) {
            LOGGER.warn("Heatmap active map {} is not valid for an interest region", activeMap.getId());
            activeMap = null;
        }

        final Rectangle2D viewPortMapCoordinates = heatmapInputDataProvider.getViewPortMapCoordinates();

        // The mapper is non-null here because any initialization either created it or kept the one
        // from an earlier full reset.
        if (activeMap != null)
            setInterestRegion(new InterestRegion(
                domainToModelIdMapper.getOrCreateModelId(activeMap.getId().toUuid()), viewPortMapCoordinates));

        if (LOGGER.isTraceEnabled())
            LOGGER.trace("DefaultVisualizationUpdater.update done");
    }

    /**
     * Compares the given map's id with equals against each map in the domain's map repository.
     */
    private boolean isMapValidInDomain(Map map) {
         return domain.getMapRepository().stream()
            .anyMatch(x -> x.getId().equals(map.getId()));
    }

    /**
     * Takes the maximum mode over all technologies; the flag is hybrid unless that maximum is RAW,
     * and observers are told only when the value changes.
     */
    private void updateCurrentExtrapolationMode(
        java.util.Map<RadioTechnology, ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> extrapolationModeMap) {
        ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue modeMax =
            ExtrapolationModeEnumType.max(extrapolationModeMap.values());
        final boolean newIsCurrentModeHybrid = !ExtrapolationModeEnumType.RAW.equals(modeMax);
        // The change is computed before the field is overwritten; otherwise it would always be
        // false.
        boolean notify = isCurrentModeHybrid != newIsCurrentModeHybrid;
        isCurrentModeHybrid = newIsCurrentModeHybrid;
        if (notify)
            extrapolationModeUpdateSupport.stateUpdated();
    }

    /**
     * Reset first so that requirements of removed areas don't linger, then the factory over the
     * capacity-related areas passes each area id, technology band and requirement to the builder.
     * They reach the manager only when configureRequirements builds.
     */
    private void updateAreaCoverageRequirements() {
        CapacityRequirementFactory factory = new CapacityRequirementFactory(domain.getCapacityRelatedAreaRepository());

        coverageRequirementBuilder.reset();

        factory.forEachRequirementAndBand(coverageRequirementBuilder::addAreaRequirement);
    }

    /**
     * Replaces the capacity requirements held by the active requirements manager. It adds one
     * requirement per area requirement, attaches the network capacity settings and the legacy
     * statistic listener, then lets the visualization manager initialize them. It is skipped when
     * no TrafficProfileManager module is present.
     */
    private void updateAreaCapacityRequirements() {
        TrafficProfileManager trafficProfileManager = getTrafficProfileManager();
        if (trafficProfileManager == null)
            return;
        CapacityRequirementFactory factory = new CapacityRequirementFactory(domain.getCapacityRelatedAreaRepository());
        ActiveCapacityRequirementsManager activeRequirementsManager = trafficProfileManager.getActiveRequirementsManager();

        // Cleared before adding, so requirements from an earlier initialization do not accumulate.
        activeRequirementsManager.resetCapacityRequirements();

        factory.forEachRequirement(activeRequirementsManager::setCapacityRequirementToContext);

        activeRequirementsManager
            .setNetworkCapacityConfiguration(networkCapacitySettingService.getActiveSettings());

        activeRequirementsManager
            .setLegacyCapacityStatisticListener(capacityRequirementService
                                                    .getLegacyCapacityStatisticListener());

        // Runs last, once the requirements manager holds requirements, settings and listener.
        visualizationManager.initializeCapacityRequirements();
    }

    /**
     * Maps the requirement for every technology (the predicate accepts all) into the base
     * requirement and sends the base plus the area requirements from the last update to the
     * manager.
     */
    @Override
    public void configureRequirements(final Requirement requirement) {
        coverageRequirementBuilder.setBaseRequirement(new RequirementMapper().mapAll(requirement, it -> true));
        visualizationManager.setRequirements(coverageRequirementBuilder
                                                 .build());
    }

    /**
     * Returns the manager's result unchanged; a null-object result for a non-empty name is only
     * logged at debug level.
     */
    @Override
    public NextGenerationVisualization createVisualization(final String name) {
        final NextGenerationVisualization visualization = visualizationManager.createVisualization(name);

        if (NullNextGenerationVisualization.INSTANCE.equals(visualization) && !name.isEmpty()
                && LOGGER.isDebugEnabled())
            LOGGER.debug("NullNextGenerationVisualization for name: " + name);

        return visualization;
    }

    /**
     * Swallows a NoSuchElementException only when its message contains both map with id and not
     * found, logging it as a warning; every other one is rethrown.
     */
    @Override
    public void setInterestRegion(final InterestRegion interestRegion) {
        try {
            visualizationManager.setInterestRegion(interestRegion);
        } catch (NoSuchElementException e) {
            if (e.getMessage().contains("map with id") && e.getMessage().contains("not found")) {
                LOGGER.warn("Map not found in coordinate system, failed to set interest region", e);
            } else throw e;
        }
    }

    /**
     * Serves both VisualizationLevels and VisualizationUpdaterConfiguration by forwarding to the
     * manager's setRange.
     */
    @Override
    public void setLevels(final String id, final Range[] levels) {
        visualizationManager.setRange(id, levels);
    }


    @Override
    public void initializeVisualizationProgessCallback(SingleTaskProgressListener progress) {
        // Rejects null here, before the listener reaches the manager.
        if (progress == null) {
            throw new IllegalArgumentException("VisualizationProgress == null!");
        }

        visualizationManager.setVisualizationProgress(progress);
    }

    /**
     * Resets the manager to an empty model and nulls the model service, so the next update has to
     * do a full reset. The extrapolation modes returned by this reset are ignored, so the hybrid
     * flag keeps its value.
     */
    @Override
    public void clear() {
        try {
            dataModelRequiresInitialization = true;
            domainToModelIdMapper = null;
            modelService = null;
            visualizationManager.reset(EmptyModelService.INSTANCE, Optional.empty());
        } catch (InterruptedException e) {
            VisualizationLogger.getLogger().warn("Clearing the algorithm interrupted", e);
        }
    }

    /**
     * Looks the module up by name and casts it; a null result passes the cast, which is why the
     * private callers check for null.
     */
    @Override
    public TrafficProfileManager getTrafficProfileManager() {
        return (TrafficProfileManager) visualizationManager
                .getModule("TrafficProfileManager");
    }


    /**
     * The value is stored in the manager without any comparison, and the method returns true for
     * every change, so callers always recalculate.
     */
    @Override
    public boolean configure(VisualizationVariableDefinition def, VisualizationVariableValue value) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("updater.configure(" + def + ":" + value);

        visualizationManager.setSwitchValue(def, value);

        return true;
    }



    @Override
    public VisualizationVariableValue getConfiguredValue(VisualizationVariableDefinition def) {
        return visualizationManager.getSwitchValue(def);
    }

    @Override
    public SupportedVisualizationOptions getSupportedOptions(String forViewId) {
        return visualizationManager.getSupportedOptions(forViewId);
    }

    @Override
    public HeatmapInputProvider getHeatmapInputProvider() {
        return heatmapInputDataProvider;
    }

    @Override
    public Observable getExtrapolationModeObservable() {
        return extrapolationModeUpdateSupport;
    }

    @Override
    public boolean isCurrentExtrapolationModeHybrid() {
        return isCurrentModeHybrid;
    }

    /**
     * Pairs the provider's model service with a floor-based wrapper around a minimally filtered
     * view of it. get feeds the manager's resets, and getOriginal is what the provider updates
     * during a partial reset.
     */
    static class ModelServiceData {

        private final ModelService originalModelService;
        private final ModelService floorBasedModelService;

        /**
         * The constructor can throw InitializationException, which update passes on to its caller.
         */
        public ModelServiceData(ModelService originalModelService) throws InitializationException {
            this.originalModelService = originalModelService;
            this.floorBasedModelService = new FloorBasedModelService(new MinimalFilteredModelService(originalModelService),false);
        }
        public ModelService get() {
            return floorBasedModelService;
        }
        public ModelService getOriginal() {
            return originalModelService;
        }
    }
}
