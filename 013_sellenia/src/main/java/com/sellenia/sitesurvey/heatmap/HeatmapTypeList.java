/*
 * Builds, once per instance, the fixed ordered list of heatmap types that a site survey can show,
 * plus a selection over that list and a default type. Every type except the empty one is
 * constructed with the shared VisualizationUpdater and the heatmap input provider it supplies.
 * Some entries are included only when JVM system properties are set or when the "Capacity
 * Planning" license feature is enabled, and both are checked only during construction. After the
 * constructor runs, nothing in this class changes the list, and callers receive copies of it.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.type.AssociatedAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.BluetoothCoverageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.BluetoothSignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.CellEdgeHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ChannelColoringHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ChannelOverlapHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.DataRateHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.EmptyHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterfererHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.MaximumChannelBandwidthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NumberOfAccessPointsHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingRoundTripTimeHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SecondarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalToNoiseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.TertiarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ThroughputJitterHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityDistributionHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.MaxThroughputHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.UniformApplMediumUsageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.diff.DiffSignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.rf.LocationRFMetricHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumChannelPowerHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumUtilizationHeatmapType;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationViewMode;
import com.sellenia.visualization.detailed.capacity.CapacityVisualizationAPSelectionMode;

import java.util.ArrayList;
import java.util.List;

public class HeatmapTypeList {
  /**
   * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
   * case. Field initializers run before the constructor body, so this flag is already set when the
   * constructor tests it.
   */
  private final boolean bleSurveySupportEnabled
      = Boolean.getBoolean("enable-ble-survey-support");

  public static final String INCLUDE_CAPACITY_DEBUG_VISUALIZATIONS_NAME = "incCapacityDebug";

  private final boolean locationQualityEnabled = Boolean.getBoolean("enable-location-quality");

  /**
   * This is the same list object that is handed to the selection, and it is only filled inside the
   * constructor. With every flag and feature off it holds 24 types, and with all of them on it
   * holds 29.
   */
  private final List<HeatmapType> typeList;
  private final VisualizationUpdater updater;
  /**
   * This is the SignalStrengthHeatmapType instance, the same object the selection starts with.
   */
  private final HeatmapType defaultHeatmapType;
  /**
   * Kept separately so callers can get the entry that always sits at index 0 of the list without
   * searching for it.
   */
  private final EmptyHeatmapType emptyHeatmapType;
  private final BaseObjectSelection<HeatmapType> siteSurveyHeatmapTypeSelection;

  public HeatmapTypeList(VisualizationUpdater updater) {
    this.updater = updater;

    emptyHeatmapType = new EmptyHeatmapType();

    // Despite the variable name, this holds a CellEdgeHeatmapType, and it shares the
    // "signal_strength" criterion name with basicHeatmapType below.
    HeatmapType signalStrengthHeatmapType = new CellEdgeHeatmapType(updater);
    signalStrengthHeatmapType.setRelatedCriterionTypeName("signal_strength");

    // Each type receives both the updater and the input provider obtained from it, so all types
    // share one data source.
    HeatmapType dataRateHeatmapType = new DataRateHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    dataRateHeatmapType.setRelatedCriterionTypeName("data_rate");

    MaxThroughputHeatmapType maxThroughputHeatmapType = new MaxThroughputHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    ThroughputJitterHeatmapType throughputJitterHeatmapType = new ThroughputJitterHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);

    // Both capacity types built here with a selection mode are fixed to GEOMETRIC_AP_VIEW, and the
    // uniform-usage type is also fixed to NORMAL airtime mode.
    CapacityHealthHeatmapType capacityHealthHeatmapType =
            new CapacityHealthHeatmapType(
                this.updater.getHeatmapInputProvider(),
                this.updater,
                CapacityVisualizationAPSelectionMode.GEOMETRIC_AP_VIEW);

    CapacityDistributionHeatmapType capacityDistributionHeatmapType =
            new CapacityDistributionHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);

    InterferenceHeatmapType interferenceHeatmapType = new InterferenceHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);

    NetworkHealthHeatmapType networkHealthHeatmapType = new NetworkHealthHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    NetworkIssuesHeatmapType networkIssuesHeatmapType = new NetworkIssuesHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);

    HeatmapType numberOfAccessPointsHeatmapType
            = new NumberOfAccessPointsHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    numberOfAccessPointsHeatmapType.setRelatedCriterionTypeName("number_of_access_points");

    HeatmapType channelOverlapHeatmapType
            = new ChannelOverlapHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    channelOverlapHeatmapType.setRelatedCriterionTypeName("channel_overlap");

    ChannelColoringHeatmapType channelColoringHeatmapType
            = new ChannelColoringHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);

    SpectrumUtilizationHeatmapType spectrumUtilizationHeatmapType =
            new SpectrumUtilizationHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    SpectrumChannelPowerHeatmapType spectrumChannelPowerHeatmapType =
            new SpectrumChannelPowerHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);

    InterfererHeatmapType interfererHeatmapType = new InterfererHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);

    HeatmapType basicHeatmapType = new SignalStrengthHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    basicHeatmapType.setRelatedCriterionTypeName("signal_strength");

    HeatmapType secondaryHeatmapType
            = new SecondarySignalStrengthHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    secondaryHeatmapType.setRelatedCriterionTypeName("secondary_signal_strength");

    HeatmapType tertiaryHeatmapType
            = new TertiarySignalStrengthHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    tertiaryHeatmapType.setRelatedCriterionTypeName("tertiary_signal_strength");

    // The diff type is bound to the exact basicHeatmapType instance that is later added to the
    // list, so basicHeatmapType must be constructed before this point.
    HeatmapType diffHeatmapType
            = new DiffSignalStrengthHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    diffHeatmapType.bindBasicHeatmapType(basicHeatmapType);

    HeatmapType signalToNoiseHeatmapType = new SignalToNoiseHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    signalToNoiseHeatmapType.setRelatedCriterionTypeName("signal_to_noise_ratio");

    AssociatedAccessPointHeatmapType associatedAccessPointHeatmapType =
            new AssociatedAccessPointHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);

    HeatmapType pingRttHeatmapType =
            new PingRoundTripTimeHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    pingRttHeatmapType.setRelatedCriterionTypeName("ping_rtt");

    HeatmapType pingSuccessHeatmapType =
            new PingPacketLossHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    pingSuccessHeatmapType.setRelatedCriterionTypeName("relative_ping_packet_loss");

    MaximumChannelBandwidthHeatmapType maximumChannelBandwidthHeatmapType =
            new MaximumChannelBandwidthHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);

    UniformApplMediumUsageHeatmapType uniformApplMediumUsageHeatmapType =
            new UniformApplMediumUsageHeatmapType(
                this.updater.getHeatmapInputProvider(),
                this.updater,
                CapacityVisualizationAPSelectionMode.GEOMETRIC_AP_VIEW,
                AirtimeUtilizationViewMode.NORMAL);

    // This type is always constructed, but it is added to the list only when the location-quality
    // property is set.
    LocationRFMetricHeatmapType locationRFMetricHeatmapType = new LocationRFMetricHeatmapType(
            this.updater.getHeatmapInputProvider(), this.updater);

    HeatmapType bluetoothCoverageHeatmapType = new BluetoothCoverageHeatmapType(
            this.updater.getHeatmapInputProvider(), this.updater);
    bluetoothCoverageHeatmapType.setRelatedCriterionTypeName("bluetooth_coverage");

    BluetoothSignalStrengthHeatmapType bluetoothSignalStrengthHeatmapType = null;
    if(bleSurveySupportEnabled) {
      bluetoothSignalStrengthHeatmapType = new BluetoothSignalStrengthHeatmapType(this.updater.getHeatmapInputProvider(), this.updater);
    }

    defaultHeatmapType = basicHeatmapType;

    // The insertion order below is the order that getHeatmapTypes and the selection both see. The
    // empty type goes first, and the optional types are placed where their guards appear.
    List<HeatmapType> list = new ArrayList<>();
    list.add(emptyHeatmapType);
    // The license check happens only here, so enabling the feature later does not add these three
    // capacity types to an existing instance.
    addFeature(list, "Capacity Planning", uniformApplMediumUsageHeatmapType);
    list.add(associatedAccessPointHeatmapType);
    addFeature(list, "Capacity Planning", capacityDistributionHeatmapType);
    addFeature(list, "Capacity Planning", capacityHealthHeatmapType);
    list.add(maximumChannelBandwidthHeatmapType);
    list.add(channelColoringHeatmapType);
    list.add(channelOverlapHeatmapType);
    list.add(dataRateHeatmapType);
    list.add(throughputJitterHeatmapType);
    list.add(networkHealthHeatmapType);
    list.add(networkIssuesHeatmapType);
    list.add(interferenceHeatmapType);
    list.add(numberOfAccessPointsHeatmapType);
    list.add(pingSuccessHeatmapType);
    list.add(pingRttHeatmapType);
    list.add(basicHeatmapType);
    list.add(secondaryHeatmapType);
    list.add(tertiaryHeatmapType);
    list.add(signalStrengthHeatmapType);
    list.add(signalToNoiseHeatmapType);
    list.add(spectrumChannelPowerHeatmapType);
    list.add(spectrumUtilizationHeatmapType);
    list.add(maxThroughputHeatmapType);
    list.add(interfererHeatmapType);
    list.add(diffHeatmapType);
    if(bleSurveySupportEnabled) {
      list.add(bluetoothSignalStrengthHeatmapType);
    }
    list.add(bluetoothCoverageHeatmapType);
    if (locationQualityEnabled) {
      list.add(locationRFMetricHeatmapType);
    }
    // The selection's initial value is basicHeatmapType, which matches getDefaultHeatmapType.
    siteSurveyHeatmapTypeSelection = new BaseObjectSelection<>(list, basicHeatmapType);
    typeList = list;
  }

  public HeatmapType getDefaultHeatmapType() {
    return defaultHeatmapType;
  }

  /**
   * Returns a new ArrayList on each call, so adding or removing entries affects only the caller's
   * copy. The HeatmapType objects inside are the shared instances, not copies.
   */
  public List<HeatmapType> getHeatmapTypes() {
    return new ArrayList<>(typeList);
  }

  public ObjectSelection<HeatmapType> getSiteSurveyHeatmapTypeSelection() {
    return siteSurveyHeatmapTypeSelection;
  }

  /**
   * Queries the FeatureManager singleton on each call and appends the type only when the named
   * feature is enabled. Otherwise the list is left unchanged and the type is simply dropped.
   */
  private static void addFeature(List<HeatmapType> list, String featureName, HeatmapType heatmapType) {
    if (FeatureManager.getInstance().isEnabled(featureName)) {
      list.add(heatmapType);
    }
  }

  public void cleanup() {
    // nothing to do
  }

  /**
   * Returns the same instance that was placed at index 0 of the list.
   */
  public HeatmapType getEmptyHeatmapType() {
    return emptyHeatmapType;
  }

}
