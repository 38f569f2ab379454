/*
 * Assembles the full map of visualization variables for a heatmap from the current UI option
 * models, the interferer selection and the survey and access point repositories, then applies it
 * to a HeatmapType in a fixed order. processSelectedOptionsBeforeModelInitialization runs
 * pre-processing and sets only the adapter. processOptionsFor later pushes the whole map from
 * getCurrentOptions, post-processes and resets levels, and cleanupOptions hands teardown to the
 * heatmap. The target radio set is rebuilt on every getCurrentOptions call, filtered by predicates
 * fetched fresh from the supplier.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.heatmap.options.type.AssociationModeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.CoverageRequirementType;
import com.sellenia.sitesurvey.heatmap.options.type.NoiseTypeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType.SelectedWlanAdapterValue;
import com.sellenia.sitesurvey.heatmap.options.type.TargetRadioSetType.TargetRadioSetTypeValue;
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
import com.sellenia.sitesurvey.model.accesspoint.RadioSource;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.filtering.ActiveDataSourcePredicates;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProvider;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.NoiseAtChannelType;
import com.sellenia.visualization.options.NthStrongestType;
import com.sellenia.visualization.options.SelectedChannelType;
import com.sellenia.visualization.options.SignalAtChannelType;
import com.sellenia.visualization.options.UuidSetType.UuidSetValue;
import com.sellenia.visualization.options.VisualizationVariableBooleanType;
import com.sellenia.visualization.options.VisualizationVariableBooleanType.BooleanTypeValue;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableFloatType;
import com.sellenia.visualization.options.VisualizationVariableIntegerType;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.support.InterfererSelection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class DefaultVisualizationOptionsManager
    extends AbstractVisualizationOptionsManager
    implements VisualizationOptionsManager, VisualizationOptionsProcessor {

    /**
     * Holds the user's current choices; every value in the options map is read from it at call
     * time.
     */
    private VisualizationOptionsModel visualizationOptionsModel;
    /**
     * Its measurement UUID provider turns each accepted Wi-Fi measurement, real or synthesized
     * from a simulated radio, into the string id collected in collectLssidSet.
     */
    private final RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData;
    /**
     * Same role as wifiIdData, but for Bluetooth measurements.
     */
    private final RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData;
    private final SiteSurveyDomain siteSurveyDomain;
    private final InterfererSelection interfererSelection;
    /**
     * Queried once per getCurrentOptions call, so radio filtering reflects the data source
     * selection at that moment.
     */
    private final Supplier<ActiveDataSourcePredicates> activeMeasurementSelectionSupplier;

    public DefaultVisualizationOptionsManager(VisualizationUpdater visualizationUpdater,
                                              VisualizationOptionsModel visualizationOptionsModel,
                                              RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
                                              RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
                                              Supplier<ActiveDataSourcePredicates> activeMeasurementSelectionSupplier, InterfererSelection interfererSelection,
                                              SiteSurveyDomain siteSurveyDomain) {
        this.visualizationOptionsModel = visualizationOptionsModel;
        this.wifiIdData = wifiIdData;
        this.bleIdData = bleIdData;
        this.activeMeasurementSelectionSupplier = activeMeasurementSelectionSupplier;
        this.interfererSelection = interfererSelection;
        this.siteSurveyDomain = siteSurveyDomain;
    }

    /**
     * Builds a new HashMap on each call, with one entry per variable, so the result is a snapshot
     * of the models at that moment. A later put for the same key would replace an earlier one.
     */
    @Override
    public Map<VisualizationVariableDefinition, VisualizationVariableValue> getCurrentOptions(HeatmapType responder) {
        Map<VisualizationVariableDefinition, VisualizationVariableValue> options = new HashMap<>();


        // The active adapter is read through get() separately for its name and for the adapter
        // object stored in the value.
        options.put(ApplicationVisualizationVariables.SELECTED_ADAPTER,
            new SelectedWlanAdapterValue(visualizationOptionsModel.getActiveWlanAdapter().get().getName(),
                                         visualizationOptionsModel.getActiveWlanAdapter().get()));

        logger.debug("Active visualization adapter is " + visualizationOptionsModel.getActiveWlanAdapter().get().getName());
        // The target radio set depends on the responder's view-as type; see collectLssidSet for
        // the filtering.
        options.put(ApplicationVisualizationVariables.TARGET_RADIOS,
            collectLssidSet(responder.getViewAsType(), activeMeasurementSelectionSupplier.get()));

        options.put(VisualizationVariables.INTERFERER_SELECTION,
                collectInterfererIDs());


        // The selected channel numbers are wrapped through each type's valueOf, not stored raw.
        options.put(
            VisualizationVariables.SIGNALS_AT_CHANNEL,
            new SignalAtChannelType()
                .valueOf(
                    visualizationOptionsModel.getSignalStrengthChannelModel()
                        .getSelectedChannelNumber()));
        options.put(
            VisualizationVariables.CHANNEL_TO_SHOW,
            new SelectedChannelType()
                .valueOf(
                    visualizationOptionsModel.getChannelInterferenceChannelModel()
                        .getSelectedChannelNumber()));
        options.put(
            VisualizationVariables.CHANNEL_OVERLAP_MODE,
            (VisualizationVariableValue) visualizationOptionsModel.getChannelInterferenceModeModel()
                .getSelectedItem());
        options.put(
            VisualizationVariables.CHANNEL_VIEW_MODE,
            (VisualizationVariableValue) visualizationOptionsModel.getChannelViewModeModel().getSelectedItem());

        options.put(VisualizationVariables.NTH_STRONGEST_AP,
                new NthStrongestType()
                    .valueOf(
                        visualizationOptionsModel.getNthStrongestSignalStrengthModel().getIntValue()));
        // The noise value is rebuilt from the selected item's name and value rather than stored as
        // the item itself.
        options.put(VisualizationVariables.NOISE_AT_CHANNEL, new NoiseAtChannelType.NoiseAtChannelTypeValue(visualizationOptionsModel.getNoiseOptionsModel().getSelectedItem().getName(), visualizationOptionsModel.getNoiseOptionsModel().getSelectedItem().getvalue()));
        options.put(VisualizationVariables.UTILIZATION_AT_CHANNEL, visualizationOptionsModel.getUtilizationShowChannelOptionModel().getSelectedOption().getValue());
        options.put(VisualizationVariables.CHANNEL_POWER_AT_CHANNEL, visualizationOptionsModel.getChannelPowerChannelOptionModel().getSelectedOption().getValue());

        options.put(VisualizationVariables.THROUGPUT_MODE,
            visualizationOptionsModel.getThroughputModeModel().getSelectedThroughputMode().getVisuOptionValue());
        options.put(VisualizationVariables.DATA_RATE_MODE,
            visualizationOptionsModel.getDataRateModeModel().getSelectedDataRateMode().getVisuOptionValue());
        // The frequency band selection is stored exactly as the model returns it.
        options.put(VisualizationVariables.FREQUENCY_BANDS,
            visualizationOptionsModel.getFrequencyBandSelection().get());

        options.put(VisualizationVariables.CHANNEL_OVERLAP_ASSOCIATION_LOWER_BOUND,
            new VisualizationVariableFloatType.FloatTypeValue(this.visualizationOptionsModel.getChannelInterferenceAssociationLimitOption().getSlider().getSignalStrengthLimit()));

        options.put(VisualizationVariables.CHANNEL_OVERLAP_ENABLE_BSS_COLOR_AUTO,
            new VisualizationVariableBooleanType.BooleanTypeValue(this.visualizationOptionsModel.getChannelInterferenceBssColorAutoModel().getCheckBox().isSelected()));

        // SIGNAL_STRENGTH_LOWER_BOUND comes from a different slider for each of these three
        // heatmap types, and the first matching instanceof wins. Any other heatmap type gets no
        // entry for this key at all.
        if(responder instanceof ChannelOverlapHeatmapType) {
            options.put(ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND,
                    new VisualizationVariableFloatType.FloatTypeValue(this.visualizationOptionsModel.getChannelInterferenceSignalStrengthLimitSlider().getSignalStrengthLimit()));
        }
        else if (responder instanceof NumberOfAccessPointsHeatmapType){
            options.put(ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND ,
                    new VisualizationVariableFloatType.FloatTypeValue(this.visualizationOptionsModel.getNumberOfApsSignalStrengthLimitSlider().getSignalStrengthLimit()));
        }
        else if (responder instanceof MaximumChannelBandwidthHeatmapType){
            options.put(ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND ,
                    new VisualizationVariableFloatType.FloatTypeValue(this.visualizationOptionsModel.getChannelBandwidthSignalStrengthLimitSlider().getSignalStrengthLimit()));
        }

        // Roaming and CCA thresholds come from their sliders for every heatmap type, unlike the
        // lower bound above.
        options.put(ApplicationVisualizationVariables.ROAMING_THRESHOLD,
                new VisualizationVariableFloatType.FloatTypeValue(this.visualizationOptionsModel.getApsInContentionDomainRoamingThresholdSlider().getSignalStrengthLimit()));
        options.put(ApplicationVisualizationVariables.CCA_THRESHOLD,
                new VisualizationVariableFloatType.FloatTypeValue(this.visualizationOptionsModel.getApsInContentionDomainCCAThresholdSlider().getSignalStrengthLimit()));
        options.put(VisualizationVariables.MUTUAL_AP_SIGNAL_USAGE_MODE, (VisualizationVariableValue) visualizationOptionsModel.getMutualAPSignalModeModel().getSelectedItem());
        // One noise floor per band (2.4, 5 and 6 GHz) is read from the same option, keyed by
        // FrequencyBand.
        options.put(VisualizationVariables.NOISE_FLOOR_2_4GHZ_DBM,
                new VisualizationVariableIntegerType.IntegerTypeValue(visualizationOptionsModel.getNoiseFloorOption().getValue(FrequencyBand.TWO)));
        options.put(VisualizationVariables.NOISE_FLOOR_5GHZ_DBM,
                new VisualizationVariableIntegerType.IntegerTypeValue(visualizationOptionsModel.getNoiseFloorOption().getValue(FrequencyBand.FIVE)));
        options.put(VisualizationVariables.NOISE_FLOOR_6GHZ_DBM,
                new VisualizationVariableIntegerType.IntegerTypeValue(visualizationOptionsModel.getNoiseFloorOption().getValue(FrequencyBand.SIX)));
        options.put(ApplicationVisualizationVariables.ASSOCIATION_MODE,
                new AssociationModeEnumType()
                        .valueOf(visualizationOptionsModel.getAssociationModeModel().getSelectedItem()));

        // Uses the effective noise type from the model, not a selected combo box item.
        options.put(ApplicationVisualizationVariables.NOISE_TYPE,
                new NoiseTypeEnumType()
                        .valueOf(visualizationOptionsModel.getEffectiveNoiseType().getNoiseType()));
        // The coverage requirement is always UNDEFINED, whatever the UI shows.
        options.put(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT, CoverageRequirementType.UNDEFINED);

        VisualizationVariableValue opacityValue = visualizationOptionsModel.getVisualizationOpacitySlider().getOpacityValue();
        options.put(ApplicationVisualizationVariables.VISUALIZATION_OPACITY, opacityValue);

        options.put(VisualizationVariables.NETWORK_HEALTH_PASS_CONDITION_BOTH_BANDS, (VisualizationVariableValue) visualizationOptionsModel.getNetworkHealthPassConditionModel().getSelectedItem());

        options.put(VisualizationVariables.BLUETOOTH_RSSI_LOWER_BOUND,
                new VisualizationVariableFloatType.FloatTypeValue(this.visualizationOptionsModel.getBluetoothSignalStrengthLimitSlider().getSignalStrengthLimit()));



        // The LQ flag mirrors the model's isEnabled state.
        options.put(VisualizationVariables.LQ_FOR_RADIOS, new BooleanTypeValue(visualizationOptionsModel.getLQForRadiosModel().isEnabled()));

        return options;
    }

    /**
     * Maps each selected interferer's id to a UUID. Because a Set is used, duplicate ids collapse,
     * and an empty selection yields an empty set value.
     */
    private VisualizationVariableValue collectInterfererIDs() {
        Set<UUID> collect = this.interfererSelection.getInterferers().stream().map(interferer -> interferer.getId().toUuid()).collect(Collectors.toSet());
        return new UuidSetValue(collect) ;
    }

    /**
     * Cleanup is handed entirely to the heatmap; no manager state changes.
     */
    @Override
    public void cleanupOptions(HeatmapType responder) {
        responder.cleanupConfigure();
    }

    /**
     * Runs before model initialization: pre-processing first, then only the adapter is configured.
     * The rest of the options are applied later by processOptionsFor.
     */
    @Override
    public void processSelectedOptionsBeforeModelInitialization(HeatmapType responder) {
        responder.preProcessConfigure();
        responder.configure(ApplicationVisualizationVariables.SELECTED_ADAPTER,
            new SelectedWlanAdapterValue(
                this.visualizationOptionsModel.getActiveWlanAdapter().get().getName(),
                this.visualizationOptionsModel.getActiveWlanAdapter().get()));
    }

    /**
     * Fixed order: configure with the full map, then postProcessConfigure, then updateLevels with
     * the initial limits. As a result, levels set earlier are replaced by the initial ones on
     * every call. Being final keeps subclasses from changing this sequence.
     */
    @Override
    public final void processOptionsFor(HeatmapType responder) {
        responder.configure(this.getCurrentOptions(responder));
        responder.postProcessConfigure();
        responder.updateLevels(responder.getInitialLevels().getLimits());
    }

    /**
     * Collects the Wi-Fi and Bluetooth radios and measurement ids that pass the active data source predicates.
     */
    private TargetRadioSetTypeValue collectLssidSet(VisualizationViewAsType viewAs,
                                                    ActiveDataSourcePredicates predicates) {
        SurveyRepository surveyRepository = this.siteSurveyDomain.getSurveyRepository();
        AccessPointRepository accessPointRepository = this.siteSurveyDomain.getAccessPointRepository();
        Set<MeasuredWifiRadio> visuLSSIDs = new HashSet<>();
        Set<MeasuredBleRadio> bleDeviceLssids = new HashSet<>();
        Set<String> visualizeWifiMeasurementIds = new HashSet<>();
        Set<String> visuBleMeasurementIds = new HashSet<>();
        // The predicates are fetched once and reused for every stream below.
        Predicate<Survey> surveysPredicate = predicates.surveysPredicate();
        Predicate<AccessPointMeasurement> wifiMeasurementPredicate = predicates.accessPointMeasurementPredicate();
        Predicate<BleDeviceMeasurement> bleMeasurementPredicate = predicates.bleDeviceMeasurementPredicate();


        Predicate<RadioSource> radioPredicate = predicates.radioPredicate();

        // Both conditions must hold. In this calibration-versus-test difference case only measured
        // Wi-Fi radios and survey Wi-Fi measurement ids are gathered. Simulated radios and all
        // Bluetooth data are skipped, so both Bluetooth sets stay empty.
        if (viewAs.isDifference() &&
                VisualizationViewAsType.CALIBRATION_SURVEYS_VERSUS_TEST_SURVEYS.equals(viewAs)) {
            // A radio is kept when it passes radioPredicate and at least one of its measurements
            // passes the measurement predicate. For example, a radio whose measurement A fails and
            // measurement B passes is kept.
            accessPointRepository.measuredWifiRadios()
                    .filter(radioPredicate)
                    .forEach(visuLSSID -> {
                        if (visuLSSID.accessPointMeasurements()
                                .filter(wifiMeasurementPredicate)
                                .findAny().isPresent()) {
                            visuLSSIDs.add(visuLSSID);
                        }
                    });

            // Measurement ids come from surveys accepted by surveysPredicate and are not checked
            // against radioPredicate. An id can therefore be present while its radio is absent
            // from visuLSSIDs.
            surveyRepository.getWifiSupport()
                    .accessPointMeasurements(surveysPredicate)
                    .filter(wifiMeasurementPredicate)
                    .forEach(accessPointMeasurement -> {
                        visualizeWifiMeasurementIds
                                .add(this.wifiIdData.getAccessPointMeasurementUUIDProvider().getId(accessPointMeasurement));
                    });
        } else {
            // The normal view repeats the two measured Wi-Fi steps, then adds simulated Wi-Fi and
            // all Bluetooth sources.
            accessPointRepository.measuredWifiRadios()
                    .filter(radioPredicate)
                    .forEach(visuLSSID -> {
                        if (visuLSSID.accessPointMeasurements()
                                .filter(wifiMeasurementPredicate)
                                .findAny().isPresent()) {
                            visuLSSIDs.add(visuLSSID);
                        }
                    });

            surveyRepository.getWifiSupport()
                    .accessPointMeasurements(surveysPredicate)
                    .filter(wifiMeasurementPredicate)
                    .forEach(accessPointMeasurement -> {
                        visualizeWifiMeasurementIds
                                .add(this.wifiIdData.getAccessPointMeasurementUUIDProvider().getId(accessPointMeasurement));
                    });


            // Only enabled simulated radios that pass radioPredicate and report isWlanRadio are
            // cast to SimulatedWifiRadio.
            Set<SimulatedWifiRadio> wlanRadios = accessPointRepository
                    .enabledSimulatedRadios()
                    .filter(radioPredicate)
                    .filter(simulatedRadio -> simulatedRadio.isWlanRadio())
                    .map(SimulatedWifiRadio.class::cast)
                    .collect(Collectors.toSet());

            for (SimulatedWifiRadio wlanRadio : wlanRadios) {
                // A synthetic measurement lets the same measurement predicate decide for simulated
                // radios as for real ones. The radio and its measurement id are added together
                // only when that measurement passes.
                AccessPointMeasurement apMeasurement = wlanRadio.createAccessPointMeasurement();

                if (wifiMeasurementPredicate.test(apMeasurement)) {
                        visualizeWifiMeasurementIds.add(this.wifiIdData.getAccessPointMeasurementUUIDProvider().getId(apMeasurement));
                        visuLSSIDs.add(wlanRadio);
                }
            }

            // Measured Bluetooth radios follow the Wi-Fi rule, but are filtered with
            // bleMeasurementPredicate.
            accessPointRepository.measuredBleRadios()
                    .filter(radioPredicate)
                    .forEach(visuLSSID -> {
                        if (visuLSSID.accessPointMeasurements()
                                .filter(bleMeasurementPredicate)
                                .findAny().isPresent()) {
                            bleDeviceLssids.add(visuLSSID);
                        }
                    });

            // Bluetooth measurement ids come from accepted surveys, independent of the radio
            // filter, just like the Wi-Fi ids.
            surveyRepository.getBleSupport()

                    .accessPointMeasurements(surveysPredicate)
                    .filter(bleMeasurementPredicate)
                    .forEach(bleMeasurement -> {
                        visuBleMeasurementIds.add(this.bleIdData.getAccessPointMeasurementUUIDProvider().getId(bleMeasurement));
                    });


            // Enabled simulated radios that pass radioPredicate and report isBluetooth are cast to
            // SimulatedBleRadio.
            Set<SimulatedBleRadio> bleRadios = accessPointRepository
                    .enabledSimulatedRadios()
                    .filter(radioPredicate)
                    .filter(simulatedRadio -> simulatedRadio.isBluetooth())
                    .map(SimulatedBleRadio.class::cast)
                    .collect(Collectors.toSet());

            for (SimulatedBleRadio bleRadio : bleRadios) {
                // As with simulated Wi-Fi, the radio and its id are recorded only when the
                // synthesized measurement passes bleMeasurementPredicate.
                BleDeviceMeasurement apMeasurement = bleRadio.createAccessPointMeasurement();

                if (bleMeasurementPredicate.test(apMeasurement)) {
                    visuBleMeasurementIds.add(this.bleIdData.getAccessPointMeasurementUUIDProvider().getId(apMeasurement));
                    bleDeviceLssids.add(bleRadio);
                }
            }
        }

        // All four collections are HashSets, so a radio or id reached by more than one path is
        // counted once.
        return TargetRadioSetTypeValue.createLssidSet(
                visuLSSIDs,
                visualizeWifiMeasurementIds,
                bleDeviceLssids,
                visuBleMeasurementIds);
    }
}
