/*
 * Keeps a visualization engine in step with the site-survey domain model. The engine manager is
 * created once in the constructor. update rebuilds its model service only while
 * positioningSystemRequiresInitialization is set, which happens initially, after
 * invalidateCachedData and after clear. Every update then refreshes the my-AP selection, client
 * limits, coverage requirements and interest region. Capacity settings and area requirements are
 * written into the engine's TrafficProfileManager module, which may be absent, and observers can
 * follow switches between raw and hybrid extrapolation through an observable.
 */
package com.sellenia.sitesurvey.heatmap.updater.impl;

import com.sellenia.accesspoint.CapacityRequirementBuilder;
import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.filter.MinimalFilteredModelService;
import com.sellenia.progress.MultiToSingleTaskTransformer;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.PositioningModelInitializationProgressListener;
import com.sellenia.sitesurvey.heatmap.PositioningSystemInitializationAdvisor;
import com.sellenia.sitesurvey.heatmap.VisualizationLogger;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationDataCache;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.project.modelservice.RequirementMapper;
import com.sellenia.visualization.InterestRegion;
import com.sellenia.visualization.NextGenerationVisualization;
import com.sellenia.visualization.NullNextGenerationVisualization;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.Requirements;
import com.sellenia.visualization.TechnologyAtBand;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.administration.VisualizationManager;
import com.sellenia.visualization.capacity.ActiveCapacityRequirementsManager;
import com.sellenia.visualization.capacity.MaximumAccessPointLimitsManager;
import com.sellenia.visualization.capacity.TrafficProfileManager;
import com.sellenia.visualization.factory.VisualizationManagerFactory;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.visualization.summary.VisualizationStatistics;
import com.sellenia.wifi.WlanBand;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class DefaultVisualizationUpdater implements VisualizationDataCache, VisualizationUpdater {

    /**
     * Read once when the class loads; only the property value "true", in any case, opens the
     * tweaks window, and an unset property leaves it closed.
     */
    private static final boolean SHOW_TWEAKS_WINDOW = Boolean.parseBoolean(System.getProperty("showVisualizationTweaksWindow"));

    public Logger logger = Logger.getLogger("com.sellenia.sitesurvey.heatmap.updater.impl");

    /**
     * Starts true so the first update builds the model service; invalidateCachedData and clear set
     * it again, and only a completed initialization branch in update clears it.
     */
    private boolean positioningSystemRequiresInitialization = true;

    private final VisualizationManager visualizationManager;
    private final SiteSurveyDomain domain;
    private final CapacityRequirementManager capacityRequirementService;
    private final HeatmapInputProvider heatmapInputDataProvider;
    private final NetworkCapacityConfigurator networkCapacitySettingService;
    /**
     * Accumulates per-floor area coverage requirements plus a base requirement; its result reaches
     * the engine only through configureRequirements.
     */
    private final CoverageRequirementBuilder<Requirements> coverageRequirementBuilder = new CoverageRequirementBuilder<>();
    /**
     * Assigned only when update rebuilds the model service, and reused by later updates to map the
     * active map's id to a model id.
     */
    private DomainToModelIdMapper domainToModelIdMapper;
    private UpdateSupport extrapolationModeUpdateSupport = new UpdateSupport();
    /**
     * Starts true, so the first RAW result from a reset counts as a change and notifies observers.
     */
    private boolean isCurrentModeHybrid = true;

    public DefaultVisualizationUpdater(final SiteSurveyDomain aDomain,
                                       final CapacityRequirementManager service,
                                       NetworkCapacityConfigurator networkCapacitySettingService,
                                       final HeatmapInputProvider heatmapInputDataProvider) {
        this.domain = aDomain;
        this.capacityRequirementService = service;
        this.networkCapacitySettingService = networkCapacitySettingService;
        this.heatmapInputDataProvider = heatmapInputDataProvider;
        // The manager is never replaced; reset swaps its model service instead.
        this.visualizationManager = VisualizationManagerFactory.createVisualizationManager("engine");

        // Positioning-system progress is reported through an adapter that turns multi-task
        // progress into single-task progress.
        visualizationManager.addProgressListenerForPositioningSystem(new MultiToSingleTaskTransformer(new PositioningModelInitializationProgressListener()));

        if (SHOW_TWEAKS_WINDOW) {
            VisualizationTweaks.showTweaksWindow();
        }
    }

    /**
     * Applies one global maximum-associated-clients limit to every frequency band of each known
     * WLAN band, then initializes access point limits whether or not a limit is set. Without a
     * TrafficProfileManager module nothing is done.
     */
    private void updateAssociatedClientLimits() {
        Optional<Integer> maxAssociatedClientsLimit = networkCapacitySettingService.getActiveSettings().getMaxAssociatedClientsAmount();

        final MaximumAccessPointLimitsManager trafficProfileManager = this.getTrafficProfileManager();
        if (trafficProfileManager == null) {
            return;
        }

        if (maxAssociatedClientsLimit.isPresent()) {
            for (WlanBand band: WlanBand.knownValues() ) {
                // value.get() cannot fail here because presence was checked above.
                final Optional<Integer> value = maxAssociatedClientsLimit;
                band.getFrequencyBands().forEach(frequencyBand -> trafficProfileManager.setMaximumNumberOfAssociationsLimit(band, frequencyBand, value.get()));
            }
        }

        trafficProfileManager.initializeAccessPointLimits();
    }


    /**
     * Collects engine UUIDs for the measurements of radios that belong to access points flagged as
     * my access points, separately for Wi-Fi and BLE. A technology whose id data has no UUID
     * provider gets an empty set, so the map passed on always has both keys.
     */
    private void updateMyAps() {
        Set<UUID> wifiMyAps = Collections.emptySet();
        if (heatmapInputDataProvider.getWifiIdData().getAccessPointMeasurementUUIDProvider() != null) {
            wifiMyAps = domain.getAccessPointRepository()
                    .accessPoints()
                    .filter(AccessPoint::isMyAccessPoint)
                    .flatMap(AccessPoint::wifiRadios)
                    .flatMap(WifiRadio::accessPointMeasurements)
                    .map(airMeasurement -> heatmapInputDataProvider.getWifiIdData().getAccessPointMeasurementUUIDProvider().getId(airMeasurement))
                    .collect(Collectors.toSet());
        }

        Set<UUID> bleMyAps = Collections.emptySet();
        if (heatmapInputDataProvider.getBleIdData().getAccessPointMeasurementUUIDProvider() != null) {
            bleMyAps = domain.getAccessPointRepository()
                    .accessPoints()
                    .filter(AccessPoint::isMyAccessPoint)
                    .flatMap(AccessPoint::bleRadios)
                    .flatMap(BleRadio::accessPointMeasurements)
                    .map(airMeasurement -> heatmapInputDataProvider.getBleIdData().getAccessPointMeasurementUUIDProvider().getId(airMeasurement))
                    .collect(Collectors.toSet());
        }
        visualizationManager.setRadiosForMyAPSelection(ImmutableMap.<RadioTechnology, Set<UUID>>of(
                RadioTechnology.IEEE802_11, wifiMyAps,
                RadioTechnology.BLUETOOTH, bleMyAps));
    }

    @Override
    public void invalidateCachedData() {
        positioningSystemRequiresInitialization = true;
    }

    /**
     * Order matters: the view type is set first, and a rebuild clears the old model and resets the
     * engine before the extrapolation mode, my-AP selection and capacity requirements are derived
     * from the new model. The flag is cleared last, so an exception part-way leaves it set and the
     * next call retries.
     */
    @Override
    public void update(VisualizationViewAsType type) throws InterruptedException, InitializationException {
        visualizationManager.setVisualizationViewAsType(type);

        if(positioningSystemRequiresInitialization) {
            // clear old model service from engine
            clear();

            VisualizationLogger.getLogger().debug("Creating new model service");
            ModelService modelService = createModelService();

            // Kept for later updates that skip this branch; the interest region below depends on
            // it.
            domainToModelIdMapper = modelService.getDomainToModelIdMapper();

            PositioningSystemInitializationAdvisor positioningSystemInitializationAdvisor = heatmapInputDataProvider.getPositioningSystemInitializationAdvisor();

            // The reset reports an extrapolation mode per radio technology, which drives the
            // hybrid flag.
            Map<RadioTechnology, ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> result = visualizationManager.reset(modelService, positioningSystemInitializationAdvisor.fastInitializationModeAllowed());

            updateCurrentExtrapolationMode(result);
            updateMyAps();
            updateAreaCapacityRequirements(domainToModelIdMapper);
            positioningSystemInitializationAdvisor.markPositioningSystemAsInitialized();
            positioningSystemRequiresInitialization = false;

        } else {
            updateMyAps();
        }

        // Client limits and coverage requirements are refreshed on every update, while capacity
        // requirements are rebuilt only together with the model.
        updateAssociatedClientLimits();
        updateAreaCoverageRequirements(domainToModelIdMapper);

        Rectangle2D viewRegion = heatmapInputDataProvider.getViewPortMapCoordinates();

        // No interest region is set when no map is active; otherwise the map's id is turned into a
        // model id, created if needed, and paired with the viewport rectangle in map coordinates.
        if (heatmapInputDataProvider.getActiveMap() != null) {
            long modelId = domainToModelIdMapper.getOrCreateModelId(heatmapInputDataProvider.getActiveMap().getId().toUuid());
            setInterestRegion(new InterestRegion(modelId, viewRegion));
        }
    }

    /**
     * The modes of all technologies are combined with ExtrapolationModeEnumType.max, and any
     * result other than RAW counts as hybrid. Observers are notified only when the hybrid flag
     * flips, for example from true to false when the combined mode becomes RAW.
     */
    private void updateCurrentExtrapolationMode(Map<RadioTechnology, ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> result) {

        final ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue currentExtrapolation = ExtrapolationModeEnumType.max(result.values());

        final boolean newIsCurrentModeHybrid = !ExtrapolationModeEnumType.RAW.equals(currentExtrapolation);

        final boolean extrapolationChanged = isCurrentModeHybrid != newIsCurrentModeHybrid;
        isCurrentModeHybrid = newIsCurrentModeHybrid;

        if (extrapolationChanged) {
            extrapolationModeUpdateSupport.stateUpdated();
        }
    }

    /**
     * Wraps the provider's model service first in a minimal filter and then in a floor-based
     * service; update takes its id mapper from the outer wrapper.
     */
    private ModelService createModelService() throws InitializationException {
        return new FloorBasedModelService(
                new MinimalFilteredModelService(heatmapInputDataProvider.createModelService()), false);
    }

    /**
     * Rebuilds the area coverage entries from the capacity-related areas on each call, resetting
     * first so that removed areas do not linger.
     */
    private void updateAreaCoverageRequirements(DomainToModelIdMapper idMapper) {
        final var builder = new CapacityRequirementBuilder(domain.getCapacityRelatedAreaRepository());

        coverageRequirementBuilder.reset();
        builder.forEachBandRequirement((floorId, technologyAtBand, requirements) -> {
            coverageRequirementBuilder.addAreaRequirement(floorId, technologyAtBand, requirements);
        });
    }


    /**
     * Resets the active capacity requirements, sets each area requirement to its context, and
     * attaches the active network capacity settings and the statistic listener. Only then does it
     * ask the manager to initialize capacity requirements. Returns early when the
     * TrafficProfileManager module is missing.
     */
    private void updateAreaCapacityRequirements(DomainToModelIdMapper idMapper) {

        TrafficProfileManager trafficProfileManager = this.getTrafficProfileManager();
        if (trafficProfileManager == null) {
            return;
        }

        final var builder = new CapacityRequirementBuilder(domain.getCapacityRelatedAreaRepository());

        ActiveCapacityRequirementsManager activeCapacityRequirementsManager = trafficProfileManager.getActiveRequirementsManager();
        activeCapacityRequirementsManager.resetCapacityRequirements();
        builder.forEachRequirement((requirement, context) -> {
            activeCapacityRequirementsManager.setCapacityRequirementToContext(requirement, context);
        });

        activeCapacityRequirementsManager.setNetworkCapacityConfiguration(networkCapacitySettingService.getActiveSettings());
        activeCapacityRequirementsManager.setLegacyCapacityStatisticListener(capacityRequirementService.getStatisticListener());
        visualizationManager.initializeCapacityRequirements();
    }

    @Override
    public void configureRequirements(Requirement requirement) {
        // The predicate accepts every network type, so the base requirement is mapped for all of
        // them before being combined with the area entries from the last update.
        coverageRequirementBuilder.setBaseRequirement(new RequirementMapper().mapAll(requirement, networkType -> true));
        visualizationManager.setRequirements(coverageRequirementBuilder.build());
    }

    @Override
    public NextGenerationVisualization createVisualization(String name) {
        final NextGenerationVisualization nextGenerationVisualization = this.visualizationManager.createVisualization(name);
        // A null visualization is returned silently for an empty name and logged as a warning for
        // any other name.
        if (NullNextGenerationVisualization.INSTANCE.equals(nextGenerationVisualization) && !name.isEmpty()) {
            Logger.getLogger(this.getClass()).warn("NullNextGenerationVisualization for name: " + name);
        }
        return nextGenerationVisualization;
    }

    @Override
    public void setInterestRegion(InterestRegion aInterestRegion) {
        this.visualizationManager.setInterestRegion(aInterestRegion);
    }

    @Override
    public void setLevels(String name, Range[] levels) {
        this.visualizationManager.setRange(name, levels);
    }

    @Override
    public void initializeVisualizationProgessCallback(final SingleTaskProgressListener progress) {
        // Fails fast on null rather than passing it to the manager.
        if (progress == null)
            throw new IllegalArgumentException("VisualizationProgress == null!");

        this.visualizationManager.setVisualizationProgress(progress);
    }

    /**
     * Clears the visualization.
     */
    @Override
    public void clear() {
        try {
            positioningSystemRequiresInitialization = true;
            // Resets the engine to an empty model, passing true for the same flag that update
            // takes from the initialization advisor; the flag already set makes the next update
            // rebuild.
            visualizationManager.reset(EmptyModelService.INSTANCE, true);
        } catch (InterruptedException e) {
            VisualizationLogger.getLogger().warn("Clearing the algorithm interrupted", e);
        }
    }

    @Override
    public TrafficProfileManager getTrafficProfileManager() {
        // Looks the module up by name and casts it; callers in this class treat a null result as a
        // missing module.
        return (TrafficProfileManager)this.visualizationManager.getModule("TrafficProfileManager");
    }

    @Override
    public VisualizationStatistics createVisualizationStatistics() {
        return visualizationManager.createVisualizationStatistics();
    }

    @Override
    public boolean configure(VisualizationVariableDefinition name, VisualizationVariableValue value) {
        if (logger.isDebugEnabled())
            logger.debug("updater.configure(" + name + ":" + value);
        this.visualizationManager.setSwitchValue(name, value);
        return true;
    }

    @Override
    public VisualizationVariableValue getConfiguredValue(VisualizationVariableDefinition _def) {
        return this.visualizationManager.getSwitchValue(_def);
    }

    @Override
    public SupportedVisualizationOptions getSupportedOptions(String name) {
        return this.visualizationManager.getSupportedOptions(name);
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

}
