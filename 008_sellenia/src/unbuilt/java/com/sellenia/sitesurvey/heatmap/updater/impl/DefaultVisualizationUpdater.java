/*
 * Drives a VisualizationManager from the site survey domain. The level and option setters pass
 * limits and named switch values straight to the manager. update() rebuilds the positioning model
 * when it has been marked stale, and pushes the quality threshold and positioning mode only when
 * they change. It then refreshes the selected access points, requirements and interest region on
 * every call. invalidateCachedData() and clear() set the flag that makes the next update() reset
 * the id manager and build a new filtered, floor-based model service.
 */
package com.sellenia.sitesurvey.heatmap.updater.impl;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.fraction.Percentage;
import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.analysis.PositioningAccuracyStatistics;
import com.sellenia.positioning.analysis.PositioningMode;
import com.sellenia.positioning.estimate.PositionHypothesisSelectionLogic;
import com.sellenia.positioning.estimate.logic.ordered.AdjustableAccurateOrderedPositionHypothesisSelectionLogic;
import com.sellenia.positioning.estimate.logic.ordered.PositionHypothesisSelectionLogicContext;
import com.sellenia.positioning.model.filter.FilteredModelService;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.progress.MultiToSingleTaskTransformer;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.sitesurvey.heatmap.PositioningModelInitializationProgressListener;
import com.sellenia.sitesurvey.heatmap.PositioningSystemInitializationAdvisor;
import com.sellenia.sitesurvey.heatmap.VisualizationLogger;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.mode.SignalHistory;
import com.sellenia.sitesurvey.heatmap.mode.SignalHistorySelection;
import com.sellenia.sitesurvey.heatmap.modelservice.MapFiltering;
import com.sellenia.sitesurvey.heatmap.modelservice.ModelServiceFactory;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.updater.MACAddressMapper;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationDataCache;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.project.modelservice.RequirementMapper;
import com.sellenia.sitesurvey.selection.MeasurementSelection;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.survey.model.entity.EntityUtil;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.InterestRegion;
import com.sellenia.visualization.LocationCoverageLevels;
import com.sellenia.visualization.NextGenerationVisualization;
import com.sellenia.visualization.NullNextGenerationVisualization;
import com.sellenia.visualization.VisualizationProgress;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.administration.MacNumberGenerator;
import com.sellenia.visualization.administration.VisualizationManager;
import com.sellenia.visualization.capacity.TrafficProfile;
import com.sellenia.visualization.factory.VisualizationManagerFactory;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.MACAddress;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class DefaultVisualizationUpdater implements VisualizationUpdater, VisualizationDataCache {

    /**
     * Starts true so the first update() builds the model service. invalidateCachedData() and
     * clear() set it again, and update() clears it only after the manager reset has returned.
     */
    private boolean positioningSystemRequiresInitialization = true;
    private final VisualizationManager visualizationManager;
    private final MeasurementSelection measurementSelection;
    /**
     * Its quality threshold is fixed at 0 in the constructor, and it is always the second entry in
     * the logics array that update() installs.
     */
    private AdjustableAccurateOrderedPositionHypothesisSelectionLogic accurateOrderedPositionHypothesisSelectionLogic;
    private final SiteSurveyDomain domain;
    /**
     * NaN compares unequal to every double, so the first update() always installs the selection
     * logics; later calls reinstall them only when the requirement's quality changes.
     */
    private double oldQualityThreshold = Double.NaN;
    /**
     * Null, so the first history selected in update() differs from it by the equals contract and
     * the positioning mode is pushed once.
     */
    private SignalHistory lastSignalHistory = null;
    private final SignalHistorySelection signalHistorySelection;
    private final ModelServiceFactory modelServiceFactory;
    private final RequirementsService requirementsService;
    private final ActiveMapSelection activeMapSelection;
    private final PositioningSystemInitializationAdvisor positioningSystemInitializationAdvisor;
    private final IdManager<AccessPointMeasurement> accessPointMeasurementIdManager;
    /**
     * Its threshold follows the quality in the domain's positioning requirements, and it is always
     * the first entry in the logics array.
     */
    private AdjustableAccurateOrderedPositionHypothesisSelectionLogic adjustableAccurateOrderedPositionHypothesisSelectionLogic;
    /**
     * update() runs this on every call without a null check, so a replacement must not be null.
     */
    private Runnable postModelServiceCreationCommand = NoOpRunnable.INSTANCE;
    /**
     * Read only when setNoiseType receives NoiseType.AUTOMATIC.
     */
    private final SiteSurveyDomainNoiseType siteSurveyDomainNoiseType;

    /**
     * Creates its own VisualizationManager, two selection logics and a progress listener. It does
     * not build the model; the first update() does that because the flag starts true.
     */
    public DefaultVisualizationUpdater(SiteSurveyDomain domain,
                                       MeasurementSelection measurementSelection,
                                       SignalHistorySelection signalHistorySelection,
                                       ModelServiceFactory modelserviceFactory,
                                       RequirementsService requirementsService,
                                       ActiveMapSelection activeMapSelection,
                                       PositioningSystemInitializationAdvisor positioningSystemInitializationAdvisor,
                                       IdManager<AccessPointMeasurement> accessPointMeasurementIdManager) {
        this.domain = domain;
        this.measurementSelection = measurementSelection;
        this.signalHistorySelection = signalHistorySelection;
        modelServiceFactory = modelserviceFactory;
        this.requirementsService = requirementsService;
        this.activeMapSelection = activeMapSelection;
        this.positioningSystemInitializationAdvisor = positioningSystemInitializationAdvisor;
        this.accessPointMeasurementIdManager = accessPointMeasurementIdManager;
        visualizationManager = VisualizationManagerFactory.createVisualizationManager();
        // Both logics get a fresh context and the same arguments 300 * 1000 and 30 * 1000; only
        // their quality thresholds differ later on.
        adjustableAccurateOrderedPositionHypothesisSelectionLogic = new AdjustableAccurateOrderedPositionHypothesisSelectionLogic(
            new PositionHypothesisSelectionLogicContext(), 300 * 1000,
            30 * 1000);
        accurateOrderedPositionHypothesisSelectionLogic = new AdjustableAccurateOrderedPositionHypothesisSelectionLogic(
            new PositionHypothesisSelectionLogicContext(), 300 * 1000, 30 * 1000);
        accurateOrderedPositionHypothesisSelectionLogic.setQualityThreshold(0);
        siteSurveyDomainNoiseType = new SiteSurveyDomainNoiseType(domain,
                                                                  activeMapSelection);
        // Registers positioning system progress with the manager here, so it is already in place
        // when the first update() resets the manager.
        visualizationManager.addProgressListenerForPositioningSystem(new MultiToSingleTaskTransformer(
            new PositioningModelInitializationProgressListener()));
    }

    /**
     * Collects the ids of the measurements the current selection matches, including measurements
     * created from simulated radios, and publishes them as "selectedAccessPoints". It then
     * collects every measurement of every radio in the domain's own access points group, without
     * applying the selection, and publishes those both as "myAccessPoints" and as the manager's
     * access points of interest. Sets drop duplicate ids.
     */
    private void updateActiveLogicalSignalSources() {
        Set<Long> activeIds = new HashSet<Long>();
        for (AccessPointMeasurement m : Elements.of(domain.getSurveyRepository()
            .findAllAccessPointMeasurements())) {
            if (measurementSelection.getSpecification().matches(m)) {
                activeIds.add(accessPointMeasurementIdManager.getId(m));
            }
        }
        for (SimulatedRadio accessPoint : Elements.of(domain.getCompositeAccessPointRepository()
            .findAllSimulatedRadios())) {
            // Simulated radios are not in the survey repository, so each one is turned into a
            // measurement that the same specification can test.
            AccessPointMeasurement accessPointMeasurement = accessPoint.createAccessPointMeasurement();
            if (measurementSelection.getSpecification().matches(accessPointMeasurement)) {
                activeIds.add(accessPointMeasurementIdManager.getId(accessPointMeasurement));
            }
        }
        visualizationManager.setSwitchValue("selectedAccessPoints", activeIds);
        Set<Long> myAccessPointIds = new HashSet<Long>();
        AccessPointsGroup myAccessPointsGroup = domain.getMyAccessPointsGroup();
        List<Radio> myAccessPoints = myAccessPointsGroup.listRadios();
        for (Radio eachAccessPoint : myAccessPoints) {
            for (AccessPointMeasurement eachMeasurement : eachAccessPoint.listAccessPointMeasurements()) {
                myAccessPointIds.add(accessPointMeasurementIdManager.getId(eachMeasurement));
            }
        }

        visualizationManager.setSwitchValue("myAccessPoints", myAccessPointIds);
        visualizationManager.setAccessPointsOfInterest(myAccessPointIds);
    }

    /**
     * Wraps the factory's model in a FilteredModelService and then in a FloorBasedModelService
     * built with false. Only update() calls this, when initialization is required.
     */
    private ModelService createModelService() {
        return new FloorBasedModelService(new FilteredModelService(modelServiceFactory.create()), false);
    }

    /**
     * Only marks the model as stale; the rebuild happens in the next update().
     */
    @Override
    public void invalidateCachedData() {
        positioningSystemRequiresInitialization = true;
    }

    @Override
    public void update() throws InterruptedException {
        // If reset throws InterruptedException, the flag is still true, so the next update() tries
        // the whole initialization again.
        if (positioningSystemRequiresInitialization) {
            VisualizationLogger.getLogger().debug("Creating new model service");
            // Resets the id manager before the new model is built, so every id assigned after this
            // point comes from the reset manager.
            accessPointMeasurementIdManager.reset();
            ModelService modelService = createModelService();
            visualizationManager.reset(modelService,
                                       positioningSystemInitializationAdvisor.fastInitializationModeAllowed());
            positioningSystemInitializationAdvisor.markPositioningSystemAsInitialized();
            positioningSystemRequiresInitialization = false;
        }
        double qualityThreshold = domain.getPositioningRequirements()
            .getQuality()
            .doubleValue();
        // Example: first call, NaN != 0.8, so both logics are installed; a second call with 0.8
        // skips this block. Note that only the adjustable logic takes the new value.
        if (oldQualityThreshold != qualityThreshold) {
            oldQualityThreshold = qualityThreshold;
            adjustableAccurateOrderedPositionHypothesisSelectionLogic.setQualityThreshold(qualityThreshold);
            PositionHypothesisSelectionLogic[] logics = {
                adjustableAccurateOrderedPositionHypothesisSelectionLogic,
                accurateOrderedPositionHypothesisSelectionLogic};
            // The array order is fixed: the adjustable logic first, the zero-threshold logic
            // second, passed together with 0.
            visualizationManager.setPositionHypothesisSelectionLogics(logics, 0);
        }
        SignalHistory history = signalHistorySelection.getSelection();
        // getSelection() must return a non-null history, because equals is called on it.
        if (!history.equals(lastSignalHistory)) {
            lastSignalHistory = history;
            PositioningMode positioningMode = history.getPositioningMode();
            Logger.getLogger(getClass())
                .debug("Signal history " + history
                       + " selected (PositioningMode: " + positioningMode
                       + ")");
            setPositioingMode(positioningMode);
        }

        // The steps from here run on every update(), whatever the flags and change checks above
        // decided.
        updateActiveLogicalSignalSources();
        updateTestSurveySet();
        updateRequirements();
        // Overwrites any interest region set through setInterestRegion since the last update()
        // with the region of the active map.
        setInterestRegion(new InterestRegion(activeMapSelection.getActiveMapIdAsLong()));

        // Runs at the end of every update(), whether or not a new model service was built this
        // time.
        postModelServiceCreationCommand.run();
    }

    /**
     * update() calls this only when the signal history selection changes, so a mode set directly
     * stays in place until the next history change.
     */
    @Override
    public void setPositioingMode(PositioningMode positioningMode) {
        visualizationManager.setPositioningMode(positioningMode);
    }

    private void updateRequirements() {
        // A new RequirementMapper converts the active requirement each time, so the manager always
        // receives the current active requirement.
        visualizationManager.setRequirements(new RequirementMapper().map(requirementsService.getActiveRequirement()));
    }

    private void updateTestSurveySet() {
        Iterator<Survey> iter = domain.getSurveyRepository().findAll();
        Set<Long> testSurveys = new HashSet<Long>();
        while (iter.hasNext()) {
            Survey survey = iter.next();
            testSurveys.add(survey.getId().toLong());
        }
    }

    @Override
    public NextGenerationVisualization createVisualization(String name) {
        NextGenerationVisualization visualization = visualizationManager.createVisualization(name);
        // A null visualization for an empty name is returned without a warning; for any other name
        // a warning is logged first.
        if (NullNextGenerationVisualization.INSTANCE.equals(visualization)
            && !name.isEmpty()) {
            Logger.getLogger(getClass())
                .warn("NullNextGenerationVisualization for name: " + name);
        }
        return visualization;
    }

    @Override
    public void setInterestRegion(InterestRegion interestRegion) {
        visualizationManager.setInterestRegion(interestRegion);
    }

    /**
     * Each level setter from here on passes only levels.getLimits() to the matching range setter
     * on the manager.
     */
    @Override
    public void setDataLevelLevels(Levels dataLevelLevels) {
        visualizationManager.setDataLevelRange(dataLevelLevels.getLimits());
    }

    @Override
    public void setDistanceLevels(Levels distanceLevels) {
        visualizationManager.setDistanceRange(distanceLevels.getLimits());
    }

    @Override
    public void setBinaryLevels(Levels binaryLevels) {
        visualizationManager.setBinaryRange(binaryLevels.getLimits());
    }

    @Override
    public void setPercentageLevels(Levels percentageLevels) {
        visualizationManager.setPercentageRange(percentageLevels.getLimits());
    }

    @Override
    public void setNumberOfAccessPointsLevels(Levels numberOfAccessPointsLevels) {
        // Shares the count range with setNumberOfApplicationsLevels, so the later of the two calls
        // decides the limits.
        visualizationManager.setCountRange(numberOfAccessPointsLevels.getLimits());
    }

    @Override
    public void setNumberOfApplicationsLevels(Levels numberOfApplications) {
        // Overwrites the count range that setNumberOfAccessPointsLevels wrote, and the reverse.
        visualizationManager.setCountRange(numberOfApplications.getLimits());
    }

    @Override
    public void setSignalStrengthLevels(Levels signalStrengthLevels) {
        visualizationManager.setSignalStrengthRange(signalStrengthLevels.getLimits());
    }

    @Override
    public void setDataRateLevels(Levels dataRateLevels) {
        visualizationManager.setDataRateRange(dataRateLevels.getLimits());
    }

    @Override
    public void setSignalToNoiseLevels(Levels dbLevels) {
        visualizationManager.setDecibelRange(dbLevels.getLimits());
    }

    @Override
    public void setStrongestAccessPointLevels(Levels strongestAccessPointLevels) {
        visualizationManager.setStrongestAPRange(strongestAccessPointLevels.getLimits());
    }

    @Override
    public void setExtendedSignalStrengthLevels(Levels interferenceLevels) {
        visualizationManager.setInterferenceRange(interferenceLevels.getLimits());
    }

    @Override
    public void setDominantSignalOverlapRanges(LocationCoverageLevels levels) {
        // The only level setter that hands over the whole object instead of getLimits().
        visualizationManager.setDominantSignalOverlapRange(levels);
    }

    @Override
    public void setFailReasonLevels(Levels failReasonLevels) {
        visualizationManager.setFailReasonRange(failReasonLevels.getLimits());
    }

    @Override
    public PositioningAccuracyStatistics[] analyzeSurveys(List<Survey> surveyList) {
        try {
            update();
        } catch (InterruptedException e) {
            VisualizationLogger.getLogger()
                .warn("Survey analysis interrupted", e);
        }
        // Example: three surveys, one of them outside the active maps, give a two-element id set
        // to analyze().
        return visualizationManager.analyze(EntityUtil.extractIDSet(surveysWithinActiveMaps(surveyList)));
    }

    private List<Survey> surveysWithinActiveMaps(List<Survey> surveyList) {
        return CollectionUtils.listAll(surveyList, withinActiveMaps());
    }

    /**
     * Builds the active map set once when the specification is created, so every survey in one
     * analyzeSurveys call is tested against the same set. The selected object must be a Map, or
     * the cast throws ClassCastException.
     */
    private Specification<Survey> withinActiveMaps() {
        final Set<Map> maps = MapFiltering.createGlobalActiveMapSet((Map) activeMapSelection.getSelectedObject(),
                                                                    domain);
        return new Specification<Survey>() {

            @Override
            public boolean matches(Survey t) {
                return t.getRecording().getRoute().isWithinMaps(maps);
            }
        };
    }

    @Override
    public void initializeVisualizationProgessCallback(VisualizationProgress progressListener) {
        // Rejects null here, before the manager is touched.
        if (progressListener == null) {
            throw new IllegalArgumentException("VisualizationProgress == null!");
        }
        visualizationManager.setVisualizationProgress(progressListener);
    }

    /**
     * Each option setter from here on stores one value under a fixed switch name on the manager.
     */
    @Override
    public void setNetworkLoad(Percentage load) {
        // Stores the plain value of the Percentage rather than the object.
        visualizationManager.setSwitchValue("networkLoad", load.getValue());
    }

    @Override
    public void setMinimumDataRate(DataRate dataRate) {
        // Converts the rate to megabits per second before storing it, so the switch holds a
        // number.
        visualizationManager.setSwitchValue("minimumDataRate",
                                            dataRate.toMegabitsPerSecond());
    }

    @Override
    public void setSignalStrengthLimit(double signalStrengthLimit) {
        visualizationManager.setSwitchValue("signalStrengthLowerBound",
                                            signalStrengthLimit);
    }

    @Override
    public void setSignalStrengthOfNthStrongestAccessPoint(int nthStrongestAccessPoint) {
        visualizationManager.setSwitchValue("nth_strongest_ap",
                                            nthStrongestAccessPoint);
    }

    @Override
    public void setSignalsAtChannel(int channelNumber) {
        visualizationManager.setSwitchValue("signalsAtChannel", channelNumber);
    }

    @Override
    public void setMeasuredNoiseOption(int option) {
        // The int option is stored under "noiseAtChannel".
        visualizationManager.setSwitchValue("noiseAtChannel", option);
    }

    @Override
    public void setExtrapolationMode(VisualizationVariables.ExtrapolationMode modeOption) {
        visualizationManager.setSwitchValue("extrapolationMode", modeOption);
    }

    @Override
    public void setDataRateSettings(DataRateSettings settings) {
        visualizationManager.setSwitchValue("dataRates", settings);
    }

    @Override
    public void setConversionFunction(ConversionFunction conversionFunction) {
        visualizationManager.setSwitchValue("conversionFunction",
                                            conversionFunction);
    }

    @Override
    public void setQualityFilterValue(double d) {
        // This "qualityThreshold" switch is separate from the selection logic threshold that
        // update() takes from the positioning requirements.
        visualizationManager.setSwitchValue("qualityThreshold", d);
    }

    @Override
    public void setPostModelServiceCreationCommand(Runnable runnable) {
        // Takes effect at the end of each later update().
        postModelServiceCreationCommand = runnable;
    }

    /**
     * Resets the manager with an empty model and passes true for the same flag that update() takes
     * from the advisor. positioningSystemRequiresInitialization is set, so the next update()
     * builds the model again.
     */
    @Override
    public void clear() {
        try {
            // The flag is set before the reset, so the next update() rebuilds the model even if
            // this reset is interrupted.
            positioningSystemRequiresInitialization = true;
            visualizationManager.reset(EmptyModelService.INSTANCE, true);
        } catch (InterruptedException e) {
            VisualizationLogger.getLogger().warn("Clearing the algorithm interrupted", e);
        }
    }

    @Override
    public void setMeasuredNoiseLevels(Levels levels) {
        visualizationManager.setMeasuredInterferenceRange(levels.getLimits());
    }

    @Override
    public void setNoiseType(NoiseType noiseType) {
        // Example: AUTOMATIC while the domain reports MEASURED stores true; AUTOMATIC while it
        // reports CO_CHANNEL_INTERFERENCE stores false.
        if (noiseType.equals(NoiseType.AUTOMATIC)) {
            visualizationManager.setSwitchValue("useMeasuredNoiseBoolean",
                                                shouldUseMeasuredNoise(siteSurveyDomainNoiseType.getNoiseType()));
        } else {
            visualizationManager.setSwitchValue("useMeasuredNoiseBoolean",
                                                shouldUseMeasuredNoise(noiseType));
        }
    }

    /**
     * Returns true only for MEASURED. CO_CHANNEL_INTERFERENCE and every other type, AUTOMATIC
     * included, give false.
     */
    private boolean shouldUseMeasuredNoise(NoiseType type) {
        if (type.equals(NoiseType.MEASURED)) {
            return true;
        }
        if (type.equals(NoiseType.CO_CHANNEL_INTERFERENCE)) {
            return false;
        }
        return false;
    }

    @Override
    public void setPingRoundTripTimeLevels(Levels levels) {
        visualizationManager.setRoundTripTimeRange(levels.getLimits());
    }

    @Override
    public void setPingPacketLossLevels(Levels levels) {
        visualizationManager.setPacketLossRange(levels.getLimits());
    }

    @Override
    public void setGreenFieldSupportedLevels(Levels levels) {
        visualizationManager.setGreenFieldSupportedRange(levels.getLimits());
    }

    @Override
    public void setChannelBondingSupportedLevels(Levels levels) {
        visualizationManager.setChannelBondingSupportedRange(levels.getLimits());
    }

    @Override
    public void setPingPacketLossDisplayType(PingPacketLossHeatmapType.PacketLossDisplayType type) {
        // PERCENT stores true and ABSOLUTE stores false; any other type leaves the switch
        // unchanged.
        if (type.equals(PingPacketLossHeatmapType.PacketLossDisplayType.PERCENT)) {
            visualizationManager.setSwitchValue("usePercentagePingLoss", true);
        } else if (type.equals(PingPacketLossHeatmapType.PacketLossDisplayType.ABSOLUTE)) {
            visualizationManager.setSwitchValue("usePercentagePingLoss", false);
        }
    }

    @Override
    public MACAddressMapper getMacAddressMapper() {
        // Each call builds a new mapper object.
        return new MACAddressMapper() {
            // Looked up once, when the mapper is created; the module must be a MacNumberGenerator,
            // or the cast throws ClassCastException.
            MacNumberGenerator generator = (MacNumberGenerator) visualizationManager.getModule("macNumberGenerator");

            @Override
            public int getVisualizationInternalId(MACAddress mac) {
                // Forwards to the generator, so the ids are the generator's own numbering.
                return generator.getMacNumber(mac);
            }

            @Override
            public MACAddress getMacAddressForInternalId(int internalId) {
                // The reverse lookup of getVisualizationInternalId, answered by the same
                // generator.
                return generator.getMac(internalId);
            }
        };
    }

    @Override
    public void setAssociatedAccessPointLevels(Levels associatedAccessPointLevels) {
        visualizationManager.setAssociatedAccessPointRange(associatedAccessPointLevels.getLimits());
    }

    @Override
    public void setTrafficProfile(TrafficProfile profile) {
        visualizationManager.setTrafficProfile(profile);
    }

    @Override
    public TrafficProfile getTrafficProfile() {
        // Reads the profile back from the manager rather than from a field, so it shows whatever
        // the manager holds.
        return visualizationManager.getTrafficProfile();
    }
}
