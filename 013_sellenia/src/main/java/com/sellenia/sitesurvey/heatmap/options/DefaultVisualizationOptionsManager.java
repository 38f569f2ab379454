/*
 * Builds every visualization option value a heatmap needs. The values come from the UI options
 * model, the measured and simulated radios in the site survey repositories, and the current
 * measurement and interferer selections. processSelectedOptionsBeforeModelInitialization runs the
 * heatmap's pre-configure hook and configures only the selected adapter. processOptionsFor
 * rebuilds the whole option map through getCurrentOptions, configures the heatmap with it, runs
 * post-configure and resets the level limits. collectLssidSet chooses the target WLAN and BLE
 * radios and raw measurement IDs by testing measurements against the selection's specifications.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.accesspoint.InterfererSource;
import com.sellenia.accesspoint.MeasurementSelection;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.heatmap.options.type.AssociationModeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.CoverageRequirementType;
import com.sellenia.sitesurvey.heatmap.options.type.NoiseTypeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.options.type.TargetRadioSetType;
import com.sellenia.sitesurvey.heatmap.type.ChannelOverlapHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.MaximumChannelBandwidthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NumberOfAccessPointsHeatmapType;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProvider;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.NoiseAtChannelType;
import com.sellenia.visualization.options.NthStrongestType;
import com.sellenia.visualization.options.SelectedChannelType;
import com.sellenia.visualization.options.SignalAtChannelType;
import com.sellenia.visualization.options.UuidSetType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableFloatType;
import com.sellenia.visualization.options.VisualizationVariableIntegerType;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.wifi.ScanningUnit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The default implementation of {@link VisualizationOptionsManager}.
 */
public class DefaultVisualizationOptionsManager extends AbstractVisualizationOptionsManager implements VisualizationOptionsManager, VisualizationOptionsProcessor {

    /**
     * Source of all UI choices; it is read afresh on each getCurrentOptions call, so the values
     * reflect the model at call time.
     */
    private VisualizationOptionsModel visualizationOptionsModel;
    /**
     * Turns WLAN measurements, including synthetic ones from simulated radios, into the UUIDs
     * stored in the raw WLAN target set.
     */
    private final RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData;
    /**
     * Does the same for BLE measurements, feeding the raw BLE target set.
     */
    private final RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData;
    private final SiteSurveyDomain siteSurveyDomain;
    /**
     * Provides the WLAN and BLE specifications that decide which measurements, and so which
     * radios, a heatmap targets.
     */
    private final MeasurementSelection measurementSelection;
    /**
     * Its interferers are turned into the UUID set under INTERFERER_SELECTION.
     */
    private final InterfererSource interfererSelection;

    public DefaultVisualizationOptionsManager(VisualizationUpdater updater,
        VisualizationOptionsModel visualizationOptionsModel,
        RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
        RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
        MeasurementSelection measurementSelection,
        InterfererSource interfererSelection,
        SiteSurveyDomain siteSurveyDomain) {
        super();
        
        this.visualizationOptionsModel = visualizationOptionsModel;
        this.wifiIdData = wifiIdData;
        this.bleIdData = bleIdData;
        this.measurementSelection = measurementSelection;
        this.interfererSelection = interfererSelection;
        this.siteSurveyDomain = siteSurveyDomain;
    }


    /**
     * @see com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsManager#getCurrentOptions(com.sellenia.sitesurvey.heatmap.type.HeatmapType)
     */
    @Override
    public Map<VisualizationVariableDefinition, VisualizationVariableValue> getCurrentOptions(HeatmapType heatmap) {
        // A new HashMap per call, so each caller gets its own snapshot. Keys are option
        // definitions, and a later put with the same definition would replace an earlier one.
        Map<VisualizationVariableDefinition, VisualizationVariableValue> options = new HashMap<>();

        // Name and adapter object both come from the active adapter in the options model. The
        // before-initialization step configures this same value.
        options.put(ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.SelectedWlanAdapterValue(visualizationOptionsModel.getActiveWlanAdapter().get().getName(), visualizationOptionsModel.getActiveWlanAdapter().get()));
        // Logged at info level on every call, so each options rebuild leaves one log line.
        logger.info("Active visualization adapter is " + visualizationOptionsModel.getActiveWlanAdapter().get().getName());
        VisualizationViewAsType viewAs = heatmap.getViewAsType();
        // Which radios are targeted depends on the heatmap's view-as type. The
        // calibration-versus-test difference view takes a narrower path in collectLssidSet.
        options.put(ApplicationVisualizationVariables.TARGET_RADIOS, collectLssidSet(viewAs));
        options.put(VisualizationVariables.INTERFERER_SELECTION, collectInterfererIDs());
        options.put(VisualizationVariables.SIGNALS_AT_CHANNEL, new SignalAtChannelType().valueOf(visualizationOptionsModel.getSignalStrengthChannelModel().getSelectedChannelNumber()));
        options.put(VisualizationVariables.CHANNEL_TO_SHOW, new SelectedChannelType().valueOf(visualizationOptionsModel.getChannelInterferenceChannelModel().getSelectedChannelNumber()));
        // The selected combo item is cast to VisualizationVariableValue, so the item must already
        // be such a value or this throws ClassCastException. The same holds for the other casts
        // below.
        options.put(VisualizationVariables.CHANNEL_OVERLAP_MODE, (VisualizationVariableValue) visualizationOptionsModel.getChannelInterferenceModeModel().getSelectedItem());
        options.put(VisualizationVariables.CHANNEL_VIEW_MODE, (VisualizationVariableValue) visualizationOptionsModel.getChannelViewModeModel().getSelectedItem());
        options.put(VisualizationVariables.NTH_STRONGEST_AP, new NthStrongestType().valueOf(visualizationOptionsModel.getNthStrongestSignalStrengthModel().getIntValue()));
        // Builds the value from the selected noise option's own name and value.
        options.put(VisualizationVariables.NOISE_AT_CHANNEL, new NoiseAtChannelType.NoiseAtChannelTypeValue(visualizationOptionsModel.getNoiseOptionsModel().getSelectedItem().getName(), visualizationOptionsModel.getNoiseOptionsModel().getSelectedItem().getvalue()));
        options.put(VisualizationVariables.UTILIZATION_AT_CHANNEL, visualizationOptionsModel.getUtilizationShowChannelOptionModel().getSelectedOption().getValue());
        options.put(VisualizationVariables.CHANNEL_POWER_AT_CHANNEL, visualizationOptionsModel.getChannelPowerChannelOptionModel().getSelectedOption().getValue());

        options.put(VisualizationVariables.THROUGPUT_MODE, visualizationOptionsModel.getThroughputModeModel().getSelectedThroughputMode().getVisuOptionValue());
        options.put(VisualizationVariables.DATA_RATE_MODE, visualizationOptionsModel.getDataRateModeModel().getSelectedDataRateMode().getVisuOptionValue());
        // The band filter's current value holds the bands enabled in the quick band selection.
        options.put(VisualizationVariables.FREQUENCY_BANDS, visualizationOptionsModel.getFrequencyBandSelection().get());        
        options.put(VisualizationVariables.CHANNEL_OVERLAP_ASSOCIATION_LOWER_BOUND, new VisualizationVariableFloatType.FloatTypeValue(visualizationOptionsModel.getChannelInterferenceAssociationLimitOption().getSlider().getSignalStrengthLimit()));
        // Only three heatmap types receive SIGNAL_STRENGTH_LOWER_BOUND, and each reads its own
        // slider. A NumberOfAccessPointsHeatmapType takes the number-of-APs slider, and any other
        // type gets no entry for this key at all.
        if (heatmap instanceof ChannelOverlapHeatmapType) {
            options.put(ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND, new VisualizationVariableFloatType.FloatTypeValue(visualizationOptionsModel.getChannelInterferenceSignalStrengthLimitSlider().getSignalStrengthLimit()));    
        } else if (heatmap instanceof NumberOfAccessPointsHeatmapType) {
            options.put(ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND, new VisualizationVariableFloatType.FloatTypeValue(visualizationOptionsModel.getNumberOfApsSignalStrengthLimitSlider().getSignalStrengthLimit()));
        } else if (heatmap instanceof MaximumChannelBandwidthHeatmapType) { 
            options.put(ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND, new VisualizationVariableFloatType.FloatTypeValue(visualizationOptionsModel.getChannelBandwidthSignalStrengthLimitSlider().getSignalStrengthLimit()));
        }
        // Roaming and CCA thresholds both come from the contention-domain sliders and are put for
        // every heatmap type.
        options.put(ApplicationVisualizationVariables.ROAMING_THRESHOLD, new VisualizationVariableFloatType.FloatTypeValue(visualizationOptionsModel.getApsInContentionDomainRoamingThresholdSlider().getSignalStrengthLimit()));
        options.put(ApplicationVisualizationVariables.CCA_THRESHOLD, new VisualizationVariableFloatType.FloatTypeValue(visualizationOptionsModel.getApsInContentionDomainCCAThresholdSlider().getSignalStrengthLimit()));
        options.put(VisualizationVariables.MUTUAL_AP_SIGNAL_USAGE_MODE, (VisualizationVariableValue) visualizationOptionsModel.getMutualAPSignalModeModel().getSelectedItem());
        // Noise floor options
        options.put(VisualizationVariables.NOISE_FLOOR_24GHZ_DBM, 
            new VisualizationVariableIntegerType.IntegerTypeValue(visualizationOptionsModel.getNoiseFloorOption().getTwoPointFourGhzValue()));
        options.put(VisualizationVariables.NOISE_FLOOR_5GHZ_DBM, 
            new VisualizationVariableIntegerType.IntegerTypeValue(visualizationOptionsModel.getNoiseFloorOption().getFiveGhzValue()));
        
        options.put(ApplicationVisualizationVariables.ASSOCIATION_MODE, new AssociationModeEnumType().valueOf(this.visualizationOptionsModel.getAssociationModeModel().getSelectedItem()));
        options.put(ApplicationVisualizationVariables.NOISE_TYPE, new NoiseTypeEnumType().valueOf(this.visualizationOptionsModel.getEffectiveNoiseType().getNoiseType()));
        // Always UNDEFINED here, whatever the options model holds.
        options.put(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT, CoverageRequirementType.UNDEFINED);
        // The opacity slider already yields a finished option value, so it is stored without
        // wrapping.
        VisualizationVariableValue opacityValue = visualizationOptionsModel.getVisualizationOpacitySlider().getOpacityValue();
        options.put(ApplicationVisualizationVariables.VISUALIZATION_OPACITY, opacityValue);
        // Network Health
        options.put(VisualizationVariables.NETWORK_HEALTH_PASS_CONDITION_BOTH_BANDS, (VisualizationVariableValue) visualizationOptionsModel.getNetworkHealthPassConditionModel().getSelectedItem());
        // Bluetooth signal strength limit
        options.put(VisualizationVariables.BLUETOOTH_RSSI_LOWER_BOUND, new VisualizationVariableFloatType.FloatTypeValue(visualizationOptionsModel.getBluetoothSignalStrengthLimitSlider().getSignalStrengthLimit()));

        
        // The map holds every key put above, plus the signal-strength lower bound only for the
        // three heatmap types checked earlier.
        return options;
    }


    private VisualizationVariableValue collectInterfererIDs() {
        // Collected into a set, so interferers sharing an ID count once. An empty interferer list
        // gives an empty UUID set rather than no entry.
        Set<UUID> ids = interfererSelection.getInterferers().stream().map(i -> i.getId().toUuid()).collect(Collectors.toSet());
        return new UuidSetType.UuidSetValue(ids);
    }
    

    /**
     * @see com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsManager#cleanupOptions(com.sellenia.sitesurvey.heatmap.type.HeatmapType)
     */
    @Override
    public void cleanupOptions(HeatmapType heatmap) {
        // All cleanup is left to the heatmap type.
        heatmap.cleanupConfigure();
    }


    /**
     * @see com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsProcessor#processSelectedOptionsBeforeModelInitialization(com.sellenia.sitesurvey.heatmap.type.HeatmapType)
     */
    @Override
    public void processSelectedOptionsBeforeModelInitialization(HeatmapType heatmap) {
        // The pre-configure hook runs before the adapter is configured. Only the selected adapter
        // is set in this step; every other option waits for processOptionsFor.
        heatmap.preProcessConfigure();
        // Currently supporting only WLANAdapter
        heatmap.configure(ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.SelectedWlanAdapterValue(visualizationOptionsModel.getActiveWlanAdapter().get().getName(), visualizationOptionsModel.getActiveWlanAdapter().get()));
    }


    /**
     * @see com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsProcessor#processOptionsFor(com.sellenia.sitesurvey.heatmap.type.HeatmapType)
     */
    @Override
    public final void processOptionsFor(HeatmapType heatmap) {
        // The full map is configured first so that post-configure sees every option. Levels are
        // then reset to the heatmap's initial limits, so each run of this method replaces any
        // earlier level limits.
        heatmap.configure(getCurrentOptions(heatmap));

        heatmap.postProcessConfigure();
        heatmap.updateLevels(heatmap.getInitialLevels().getLimits());
    }


    /**
     * Returns one value bundling four sets: WLAN radios, raw WLAN measurement UUIDs, BLE radios
     * and raw BLE measurement UUIDs.
     */
    private TargetRadioSetType.TargetRadioSetTypeValue collectLssidSet(VisualizationViewAsType viewAs) {
        SurveyRepository surveyRepository = siteSurveyDomain.getSurveyRepository();
        AccessPointRepository accessPointRepository = siteSurveyDomain.getAccessPointRepository();

        // WLAN
        Set<WifiRadio> signalWifiRadios = new HashSet<>();
        // BLE
        Set signalBleRadios = new HashSet<>();

        // WLAN
        Set signalRawWifiMeasurements = new HashSet<>();
        // BLE
        Set signalRawBleMeasurements = new HashSet<>();

        // Both specifications are fetched once, so every test in one call uses the same selection
        // state.
        Specification<AccessPointMeasurement> apSpecification = measurementSelection.getAccessPointSpecification();
        Specification<BleDeviceMeasurement> bleSpecification = measurementSelection.getBleSpecification();

        
        // Both conditions must hold. In that case only measured WLAN radios and WLAN measurements
        // are collected, and the BLE sets and simulated radios stay empty in the result.
        if (viewAs.isDifference() && VisualizationViewAsType.CALIBRATION_SURVEYS_VERSUS_TEST_SURVEYS.equals(viewAs)) {
            Set<WifiRadio> set = accessPointRepository.measuredWifiRadios().collect(Collectors.toSet());
            // A radio is added as soon as any one of its measurements matches. For a radio with
            // three measurements where the second matches, two are tested and the break skips the
            // third.
            for (WifiRadio wifiRadio : set) {
                Set<AccessPointMeasurement> apms = wifiRadio.accessPointMeasurements().collect(Collectors.toSet());
                for (AccessPointMeasurement apm : apms) {
                    if (apSpecification.matches(apm)) {
                        signalWifiRadios.add(wifiRadio);
                        break;
                    }
                }
            }
            // Raw IDs are tested measurement by measurement over all survey WLAN measurements,
            // independent of which radios were added above.
            Iterable<AccessPointMeasurement> apms = Elements.of(surveyRepository.getWifiSupport().findAllAccessPointMeasurements());
            for (AccessPointMeasurement apMeasurement : apms) {
               if (apSpecification.matches(apMeasurement)) {
                   // The provider's UUID is stored, not the measurement itself.
                   signalRawWifiMeasurements.add(wifiIdData.getAccessPointMeasurementUUIDProvider().getId(apMeasurement));
               } 
            }
        } else {
            // WLAN
            List<MeasuredWifiRadio> measuredWifiRadios = accessPointRepository.measuredWifiRadios().collect(Collectors.toList());
            // The same first-match rule as the difference path, over measured WLAN radios.
            for (MeasuredWifiRadio wifiRadio : measuredWifiRadios) {
                
                List<AccessPointMeasurement> apms = wifiRadio.accessPointMeasurements().collect(Collectors.toList());
                for (AccessPointMeasurement apm : apms) {
                    if (apSpecification.matches(apm)) {
                        signalWifiRadios.add(wifiRadio);
                        break;
                    }
                }
            }

            // WLAN
            Iterable<AccessPointMeasurement> wifiMeasurements = Elements.of(surveyRepository.getWifiSupport().findAllAccessPointMeasurements());
            // Every survey WLAN measurement that matches contributes its UUID to the raw set.
            for (AccessPointMeasurement apm : wifiMeasurements) {
                if (apSpecification.matches(apm)) {
                    signalRawWifiMeasurements.add(wifiIdData.getAccessPointMeasurementUUIDProvider().getId(apm));
                }
            }

            // Simulated WLAN
            Set<SimulatedWifiRadio> activeSimulatedWifiRadios = accessPointRepository.enabledSimulatedRadios().filter(SimulatedRadio::isWlanRadio).map(SimulatedWifiRadio.class::cast).collect(Collectors.toSet());
            // A synthetic measurement is created for each enabled WLAN simulated radio and tested
            // against the same specification. A match adds both its UUID and the radio, and a miss
            // adds neither.
            for (SimulatedWifiRadio wifiRadio : activeSimulatedWifiRadios) {
                AccessPointMeasurement simulatedMeasurement = wifiRadio.createAccessPointMeasurement();
                boolean contains = false;
                if (apSpecification.matches(simulatedMeasurement)) {
                    signalRawWifiMeasurements.add(wifiIdData.getAccessPointMeasurementUUIDProvider().getId(simulatedMeasurement));
                    contains = true;
                }
                if (contains) {
                    signalWifiRadios.add(wifiRadio);
                }
            }

            // BLE
            List<MeasuredBleRadio> measuredBleRadios = accessPointRepository.measuredBleRadios().collect(Collectors.toList());
            // Measured BLE radios follow the same rule: added once, on their first matching
            // measurement.
            for (MeasuredBleRadio bleRadio : measuredBleRadios) {
                List<BleDeviceMeasurement> blemss = bleRadio.accessPointMeasurements().collect(Collectors.toList());
                for (BleDeviceMeasurement blems : blemss) {
                    if (bleSpecification.matches(blems)) {
                        signalBleRadios.add(bleRadio);
                        break;
                    }
                }
            }

            // BLE
            Iterable<BleDeviceMeasurement> bleMeasurements = Elements.of(surveyRepository.getBleSupport().findAllAccessPointMeasurements());
            // Every survey BLE measurement that matches contributes its UUID through the BLE ID
            // provider.
            for (BleDeviceMeasurement blems : bleMeasurements) {
                if (bleSpecification.matches(blems)) {
                    signalRawBleMeasurements.add(bleIdData.getAccessPointMeasurementUUIDProvider().getId(blems));
                }
            }

            // Simulated BLE
            Set<SimulatedBleRadio> activeSimulatedBleRadios = accessPointRepository.enabledSimulatedRadios().filter(SimulatedRadio::isBluetooth).map(SimulatedBleRadio.class::cast).collect(Collectors.toSet());
            // Enabled simulated radios that report Bluetooth are cast to SimulatedBleRadio. Each
            // one's synthetic measurement then adds both its UUID and the radio on a match.
            for (SimulatedBleRadio bleRadio : activeSimulatedBleRadios) {
                BleDeviceMeasurement simulatedMeasurement = bleRadio.createAccessPointMeasurement();
                boolean contains = false;
                if (bleSpecification.matches(simulatedMeasurement)) {
                    signalRawBleMeasurements.add(bleIdData.getAccessPointMeasurementUUIDProvider().getId(simulatedMeasurement));
                    contains = true;
                }
                if (contains) {
                    signalBleRadios.add(bleRadio);
                }
            }

        }

        // The same four-set value is built on both paths; only the difference path leaves the BLE
        // sets and the simulated entries empty.
        return TargetRadioSetType.TargetRadioSetTypeValue.createLssidSet(signalWifiRadios, signalRawWifiMeasurements, signalBleRadios, signalRawBleMeasurements);
    }
}
