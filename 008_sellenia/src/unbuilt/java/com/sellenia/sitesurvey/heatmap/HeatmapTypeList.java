/*
 * Builds the catalogue of heatmap types once, in the constructor, along with two narrower
 * selections for site-survey and positioning work. Each type object is created a single time, and
 * the same instance goes into the master list and into every selection that uses it. The JVM
 * system property enableMaxThroughput and FeatureManager checks made during construction decide
 * which types enter the master list. The positioning selection is not filtered by those checks.
 * This class never changes the master list after construction; only the default type is
 * re-evaluated per call.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.type.AssociatedAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.CalibrationQualityHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ChannelBondingSupportHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.DataRateHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.EmptyHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.EvaluationHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.LocationAccuracyHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.LocationQualityHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NumberOfAccessPointsHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingRoundTripTimeHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalToNoiseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SpatialSimilarityHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.StrongestAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ZoneAccuracyHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.ApplicationHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.MaxThroughputHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.NumberOfApplicationsHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.UniformApplMediumUsageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.locationCoverage.LocationCoverageHeatmapType;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.MeasurementSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HeatmapTypeList {

    /**
     * Master list in insertion order: the empty type first, then site-survey types, then the
     * feature-gated positioning types.
     */
    private final List<HeatmapType> typeList;
    private final VisualizationUpdater updater;
    private final VisualizationMode detailedMode;
    private final VisualizationMode smoothMode;
    private final VisualizationMode zoneMode;
    /**
     * Always the signal-strength instance, but read only through getDefaultHeatmapType, which can
     * substitute the empty type.
     */
    private final HeatmapType defaultHeatmapType;
    private final VisualizationOptionsModel optionsModel;
    private final MeasurementSelection measurementSelection;
    private final EmptyHeatmapType emptyHeatmapType;
    /**
     * Holds the site-survey types in an order that differs from typeList: the six optional types
     * come last instead of right after data rate.
     */
    private final BaseObjectSelection<HeatmapType> siteSurveyHeatmapTypeSelection;
    private final BaseObjectSelection<HeatmapType> positioningHeatmapTypeSelection;
    private final CompositeAccessPointRepository compositeAccessPointRepository;

    /**
     * updater and modes are dereferenced here, so both must be non-null and the updater must
     * already be able to supply a MAC address mapper.
     */
    public HeatmapTypeList(VisualizationUpdater updater,
                           VisualizationModes modes,
                           VisualizationOptionsModel visualizationOptionsModel,
                           RequirementsService requirementsService,
                           CompositeAccessPointRepository accessPointRepository,
                           MeasurementSelection measurementSelection,
                           IdManager<Radio> radioIdManager,
                           SurveyRepository surveyRepository) {
        this.updater = updater;
        this.compositeAccessPointRepository = accessPointRepository;
        this.measurementSelection = measurementSelection;
        this.detailedMode = modes.getDetailedVisualizationMode();
        this.smoothMode = modes.getSmoothVisualizationMode();
        this.zoneMode = modes.getZoneVisualizationMode();
        this.optionsModel = visualizationOptionsModel;

        List<HeatmapType> typeList = new ArrayList<>();
        // The empty type is added first, so it heads typeList and is always present, whatever the
        // property and feature flags say.
        this.emptyHeatmapType = new EmptyHeatmapType();
        typeList.add(emptyHeatmapType);

        // Each site-survey type is wrapped in an EvaluationHeatmapType together with a name
        // string. All of these use smoothMode except associatedAccessPoint, which uses
        // detailedMode.
        HeatmapType dataRate = new EvaluationHeatmapType("Data Rate Visualization", 
                new DataRateHeatmapType(smoothMode, optionsModel));
        HeatmapType maxThroughput = new EvaluationHeatmapType("Maximum Throughput Visualization", 
                new MaxThroughputHeatmapType(smoothMode, optionsModel));
        // The three uniform-medium-usage variants share one name string and differ only in the two
        // boolean flags: (true, true), (true, false) and (false, true).
        HeatmapType uniformApplMediumUsage = new EvaluationHeatmapType("Uniform application medium usage visualization", 
                new UniformApplMediumUsageHeatmapType(smoothMode, optionsModel, true, true));
        HeatmapType uniformApplMediumUsageApLoad = new EvaluationHeatmapType("Uniform application medium usage visualization", 
                new UniformApplMediumUsageHeatmapType(smoothMode, optionsModel, true, false));
        HeatmapType uniformApplMediumUsageApInterference = new EvaluationHeatmapType("Uniform application medium usage visualization", 
                new UniformApplMediumUsageHeatmapType(smoothMode, optionsModel, false, true));
        HeatmapType applicationHealth = new EvaluationHeatmapType("Application profile based network health visualization", 
                new ApplicationHealthHeatmapType(smoothMode, optionsModel, requirementsService));
        HeatmapType numberOfApplications = new EvaluationHeatmapType("Number of applications",
                new NumberOfApplicationsHeatmapType(smoothMode, optionsModel));
        HeatmapType interference = new EvaluationHeatmapType("Interference Visualization", 
                new InterferenceHeatmapType(smoothMode, optionsModel));
        HeatmapType networkHealth = new EvaluationHeatmapType("Network Health Visualization", 
                new NetworkHealthHeatmapType(smoothMode, optionsModel, requirementsService));
        HeatmapType networkIssues = new EvaluationHeatmapType("Network Issues Visualization", 
                new NetworkIssuesHeatmapType(smoothMode, optionsModel, requirementsService));
        HeatmapType numberOfAccessPoints = new EvaluationHeatmapType("Overlap Visualization",
                new NumberOfAccessPointsHeatmapType(smoothMode, optionsModel));
        HeatmapType signalStrength = new EvaluationHeatmapType("Signal Strength Visualization", 
                new SignalStrengthHeatmapType(smoothMode, optionsModel));
        HeatmapType signalToNoise = new EvaluationHeatmapType("Signal To Noise Visualization Feature", 
                new SignalToNoiseHeatmapType(smoothMode, optionsModel));
        HeatmapType strongestAccessPoint = new EvaluationHeatmapType("Strongest Access Point Visualization", 
                new StrongestAccessPointHeatmapType(smoothMode, optionsModel, compositeAccessPointRepository, radioIdManager, this.measurementSelection));
        HeatmapType pingRoundTripTime = new EvaluationHeatmapType("Ping Round Trip Time Visualization", 
                new PingRoundTripTimeHeatmapType(smoothMode, optionsModel));
        HeatmapType pingPacketLoss = new EvaluationHeatmapType("Ping Packet Loss Visualization", 
                new PingPacketLossHeatmapType(smoothMode, optionsModel));
        HeatmapType channelBondingSupported = new EvaluationHeatmapType("GreenField Supported", 
                new ChannelBondingSupportHeatmapType(smoothMode, optionsModel));
        HeatmapType associatedAccessPoint = new EvaluationHeatmapType("Associated Access Point", 
                new AssociatedAccessPointHeatmapType(detailedMode, optionsModel, surveyRepository, updater.getMacAddressMapper()));
        // Boolean.getBoolean is true only when the system property enableMaxThroughput is set to
        // "true", ignoring case; if it is absent or has any other value, the six capacity types
        // are left out. Example: without the property, typeList gets 1 empty + data rate + 11
        // others = 13 entries before positioning types; with it, 19.
        final boolean enableMaxThroughput = Boolean.getBoolean("enableMaxThroughput");
        typeList.add(dataRate);
        if (enableMaxThroughput) {
            typeList.add(maxThroughput);
            typeList.add(uniformApplMediumUsage);
            typeList.add(uniformApplMediumUsageApLoad);
            typeList.add(uniformApplMediumUsageApInterference);
            typeList.add(applicationHealth);
            typeList.add(numberOfApplications);
        }
        typeList.add(interference);
        typeList.add(networkHealth);
        typeList.add(networkIssues);
        typeList.add(numberOfAccessPoints);
        typeList.add(signalStrength);
        typeList.add(signalToNoise);
        typeList.add(strongestAccessPoint);
        typeList.add(pingRoundTripTime);
        typeList.add(pingPacketLoss);
        typeList.add(associatedAccessPoint);
        typeList.add(channelBondingSupported);
        // Signal strength is added unconditionally above, yet getDefaultHeatmapType still checks
        // its feature flag before returning it.
        this.defaultHeatmapType = signalStrength;

        // Positioning types use detailedMode, except location coverage (smoothMode) and zone
        // similarity (zoneMode), which is built by a factory from the updater.
        HeatmapType calibrationQuality = new CalibrationQualityHeatmapType(detailedMode, optionsModel);
        HeatmapType locationAccuracy = new LocationAccuracyHeatmapType(detailedMode, optionsModel);
        HeatmapType locationCoverage = new LocationCoverageHeatmapType(smoothMode, optionsModel);
        HeatmapType locationQuality = new LocationQualityHeatmapType(detailedMode, optionsModel);
        HeatmapType zoneAccuracy = new ZoneAccuracyHeatmapType(detailedMode, optionsModel);
        HeatmapType zoneSimilarity = SpatialSimilarityHeatmapType.createZoneSimilarityHeatmapType(
                this.updater,
                zoneMode);
        // These feature checks run once, here; a feature enabled later does not add its type to
        // typeList. With all six enabled, typeList reaches 19 or 25 entries.
        addFeature(typeList, "Calibration Quality", calibrationQuality);
        addFeature(typeList, "Location Accuracy Visualization", locationAccuracy);
        addFeature(typeList, "Location Coverage Visualization", locationCoverage);
        addFeature(typeList, "Location Quality Visualization", locationQuality);
        addFeature(typeList, "Zone Accuracy Visualization", zoneAccuracy);
        addFeature(typeList, "Zone Similarity Visualization", zoneSimilarity);

        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and the add
        // calls below would throw UnsupportedOperationException on it.
        List<HeatmapType> siteSurveyHeatmapTypes = new ArrayList<>(Arrays.asList(
                emptyHeatmapType,
                dataRate,
                interference,
                networkHealth,
                networkIssues,
                numberOfAccessPoints,
                signalStrength,
                signalToNoise,
                strongestAccessPoint,
                pingRoundTripTime,
                pingPacketLoss,
                associatedAccessPoint,
                channelBondingSupported
        ));
        // Uses the same flag read above, so typeList and this selection agree on which capacity
        // types exist.
        if (enableMaxThroughput) {
            siteSurveyHeatmapTypes.add(maxThroughput);
            siteSurveyHeatmapTypes.add(uniformApplMediumUsage);
            siteSurveyHeatmapTypes.add(uniformApplMediumUsageApLoad);
            siteSurveyHeatmapTypes.add(uniformApplMediumUsageApInterference);
            siteSurveyHeatmapTypes.add(applicationHealth);
            siteSurveyHeatmapTypes.add(numberOfApplications);
        }
        // signalStrength is passed as the second argument; it is the same instance stored as
        // defaultHeatmapType.
        this.siteSurveyHeatmapTypeSelection 
            = new BaseObjectSelection<>(siteSurveyHeatmapTypes, signalStrength);
        // A fixed-size list is enough because nothing is added to it. Its 10 entries include the
        // positioning types whether or not their features passed the addFeature checks above, plus
        // the shared empty, overlap, signal-strength and strongest-AP instances.
        List<HeatmapType> positioningHeatmapTypes = Arrays.asList(
                emptyHeatmapType,
                calibrationQuality,
                locationAccuracy,
                locationCoverage,
                locationQuality,
                numberOfAccessPoints,
                signalStrength,
                strongestAccessPoint,
                zoneAccuracy,
                zoneSimilarity
        );
        this.positioningHeatmapTypeSelection
            = new BaseObjectSelection<>(positioningHeatmapTypes, signalStrength);

        // Assigned last, from a local variable, so the field only ever refers to the fully built
        // list.
        this.typeList = typeList;
    }

    public HeatmapType getDefaultHeatmapType() {
        // Queried on every call, so the result follows the feature's current state; when signal
        // strength is disabled, the empty type is returned in its place.
        if (FeatureManager.getInstance().isDisabled("Signal Strength Visualization")) {
            return emptyHeatmapType;
        } else {
            return defaultHeatmapType;
        }
    }

    /**
     * Returns a new list, so callers may reorder or edit it without touching the master list; the
     * HeatmapType elements themselves are shared.
     */
    public List<HeatmapType> getHeatmapTypes() {
        return new ArrayList<>(typeList);
    }

    public ObjectSelection<HeatmapType> getSiteSurveyHeatmapTypeSelection() {
        return siteSurveyHeatmapTypeSelection;
    }

    public ObjectSelection<HeatmapType> getPositioningHeatmapTypeSelection() {
        return positioningHeatmapTypeSelection;
    }

    /**
     * Static helper that appends to the list passed in, not to the field, which is still
     * unassigned while the constructor runs.
     */
    private static void addFeature(List<HeatmapType> typeList,
                            String featureName,
                            HeatmapType heatmapType) {
        if (FeatureManager.getInstance().isEnabled(featureName)) {
            typeList.add(heatmapType);
        }
    }
}
