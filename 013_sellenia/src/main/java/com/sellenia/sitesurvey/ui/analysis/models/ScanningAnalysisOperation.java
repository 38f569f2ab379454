/*
 * Builds a tree of scan statistics from site survey domains and serves it back through the
 * provider interface. A caller first invokes startModel to open a workspace, then doWithDomain
 * walks each survey, track, scan and measurement. Each scan's results go to four collectors: the
 * track's, the scanning unit's, the per-model unit type's and the cross-model unit type's. Track
 * collectors are children of survey, model and root collectors, so their counts roll up, while
 * unit and unit-type collectors stand alone. All collectors live in statsMap keyed by handle, and
 * the getters hand out those handles and collectors afterwards.
 */
package com.sellenia.sitesurvey.ui.analysis.models;

import com.sellenia.math.IntegerHistogram;
import com.sellenia.math.series.MinMaxCalculator;
import com.sellenia.math.series.VarianceMinMaxCalculator;
import com.sellenia.rssinormalization.Device;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.project.DomainOperation;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.util.Counter;
import com.sellenia.util.collections.DiverseObjectPair;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.physics.Power;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ScanningAnalysisOperation implements DomainOperation, ScanningAnalysisProvider {

    /**
     * Holds the collector of every handle created so far, across all models: model, survey, track,
     * scanning unit and both kinds of unit type.
     */
    Map<StatisticHandle, StatisticsCollector> statsMap = new HashMap<>();
    /**
     * Unit-type handles shared by all models, so one type seen in several models accumulates into
     * a single collector.
     */
    Map<String, StatisticHandleImp<String>> globalSuTypeSet = new HashMap<>();
    /**
     * Filled only for models whose collector ended up with relative RSSI data; getSurveys and the
     * other per-model getters look models up here.
     */
    Map<StatisticHandle, ModelWorkspace> modelMap = new HashMap<>();

    private ModelWorkspace currentModel;
    /**
     * Sentinel handle that getStatisticsFor maps to rootStats instead of looking it up in
     * statsMap.
     */
    private AllStatsHandle allHandle = new AllStatsHandle();
    /**
     * Parent of every model collector, so it totals surveys, tracks, scans and radio statistics
     * over all models processed.
     */
    private StatisticsCollector rootStats = new StatisticsCollector();

    /**
     * Must be called before each doWithDomain, because that method and processSurvey dereference
     * currentModel and record their handles into it.
     */
    public void startModel(String modelName) {
        currentModel = new ModelWorkspace();
        currentModel.name = new StatisticHandleImp<>(modelName, this);
    }

    @Override
    public Object doWithDomain(SiteSurveyDomain domain, BinaryStore modelStore) throws IOException {
        AccessPointRepository appcontainer = domain.getAccessPointRepository();
        WlanAdapterService wlanadapterService = new WlanAdapterService(domain.getDeviceProfileRepository());
        // The model collector is registered before surveys are processed and stays in statsMap
        // even if the model is later left out of modelMap for lack of data.
        StatisticsCollector modelStat = rootStats.createChild();
        statsMap.put(currentModel.name, modelStat);

        domain.getSurveyRepository().listAll().forEach(survey -> processSurvey(survey, appcontainer, wlanadapterService, modelStat));

        // hasData only becomes true once some measurement with a known signal strength reached
        // addScanStatsForRadio, so a model with no usable measurements gets no modelMap entry and
        // is not listed by getModelNames.
        if (modelStat.hasData()) {
            modelMap.put(currentModel.name, currentModel);
        }
        // Results are read through the provider methods, not this return value.
        return null;

    }

    /**
     * Each survey gets a child of the model collector and each track a child of the survey
     * collector, so addSurvey, addTrack and scan figures propagate up to the model and the root.
     */
    private void processSurvey(Survey survey, AccessPointRepository appcontainer, WlanAdapterService wlanadapterService, StatisticsCollector modelStat) {
        StatisticsCollector surveyStats = modelStat.createChild();
        surveyStats.addSurvey();
        StatisticHandleImp<Survey> surveyHandle = new StatisticHandleImp<>(survey.getSurveyNote().getName(), survey);
        statsMap.put(surveyHandle, surveyStats);
        currentModel.surveyList.add(surveyHandle);
        Iterator<Track> trackIter = survey.getRecording().trackIterator();
        while (trackIter.hasNext()) {
            Track track = trackIter.next();
            StatisticsCollector trackStats = surveyStats.createChild();
            trackStats.addTrack();
            StatisticHandleImp<DiverseObjectPair<Survey, Track>> trackHandle = new StatisticHandleImp<DiverseObjectPair<Survey, Track>>(
                    track.getScanningUnit().getFormattedDeviceName(), new DiverseObjectPair<>(survey, track));
            // Tracks are indexed by the Survey object itself, which is what getTracks later
            // unwraps from a survey handle to find them.
            currentModel.surveyTracks.computeIfAbsent(survey, s -> new ArrayList<>()).add(trackHandle);
            statsMap.put(trackHandle, trackStats);

            ScanningUnit scanningUnit = track.getScanningUnit();
            // addSU and addSUType register a collector the first time a key is seen, so the
            // statsMap lookups right after them find one.
            StatisticHandleImp<String> suHandle = addSU(scanningUnit, currentModel.suSet);
            StatisticsCollector suStats = statsMap.get(suHandle);

            StatisticHandleImp<String> suTypeHandle = addSUType(scanningUnit, currentModel.suTypeSet, wlanadapterService);
            StatisticsCollector suTypeStats = statsMap.get(suTypeHandle);

            // Same unit-type key, but registered in the cross-model map, giving a second collector
            // that keeps counting across later models.
            StatisticHandleImp<String> suGlobalSUTypeHandle = addSUType(scanningUnit, globalSuTypeSet, wlanadapterService);
            StatisticsCollector suGlobaSuTypeStats = statsMap.get(suGlobalSUTypeHandle);

            // Each scan is first reduced to per-scan figures: total usable measurements, counts
            // per access point measurement and per radio, distinct primary channels, time spread
            // and per-radio signal strength summaries.
            survey.getRecording().scannings(scanningUnit).forEach(scanning -> {
                Iterator<Measurement> measurementIter = scanning.measurements();
                Map<Radio, VarianceMinMaxCalculator> signalStrengths = new HashMap<>();
                Map<Radio, IntegerHistogram> relativeRssiHist = new HashMap<>();
                Map<Radio, Counter> numberOfMeasurementsFromOneRadioInScanHist = new HashMap<>();
                Map<AccessPointMeasurement, Counter> numberOfMeasurementsFromOneApmInScanHist = new HashMap<>();
                Set<Integer> channelsInScan = new HashSet<>();
                Counter numberOfMeasurementsInScanHist = new Counter();
                MinMaxCalculator scanMeasurementsTimeDeltaMsHist = new MinMaxCalculator();
                while (measurementIter.hasNext()) {
                    Measurement measurement = measurementIter.next();
                    // Measurements not taken on the access point's channel are dropped before they
                    // touch any counter, including the scan's measurement total.
                    if (!measurement.isMeasuredOnAccessPointChannel()) {
                        continue;
                    }
                    Power signalStrength = measurement.getStationMeasurement().getSignalStrength();
                    if (!signalStrength.isKnown()) {
                        // Do not participate in statistics.
                        continue;
                    }
                    // A set, so several measurements on the same primary channel count as one
                    // channel for the scan.
                    channelsInScan.add(measurement.getStationMeasurement().getChannel().getPrimaryNumber());

                    // Only the spread of these timestamps is used, as the scan length below.
                    scanMeasurementsTimeDeltaMsHist.update(measurement.getTimestamp().asJavaUtilDate().getTime());
                    WifiRadio radio = appcontainer.findRadioFor(measurement.getAccessPointMeasurement());
                    // Counted both per access point measurement and per radio found for it; each
                    // counter ends up holding how often its key was seen in this scan.
                    numberOfMeasurementsFromOneApmInScanHist.computeIfAbsent(measurement.getAccessPointMeasurement(), apm -> new Counter()).update(1);
                    numberOfMeasurementsFromOneRadioInScanHist.computeIfAbsent(radio, r -> new Counter()).update(1);
                    numberOfMeasurementsInScanHist.update(1);
                    if (signalStrength.isKnown()) {
                        signalStrengths.computeIfAbsent(radio, r -> new VarianceMinMaxCalculator()).update(signalStrength.dBmValue());
                        relativeRssiHist.computeIfAbsent(radio, r -> new IntegerHistogram()).add((int) signalStrength.dBmValue(), 1.0);
                    }
                }
                // Converts the millisecond spread to tenths of a second, rounded: a range of 370
                // ms gives 3.7, which rounds to 4.
                int scanlength = (int) Math.round(scanMeasurementsTimeDeltaMsHist.getRange() / 100.0);
                // Only trackStats passes these figures on to its parents, so the root sees each
                // scan once while the unit and unit-type collectors each see it independently.
                trackStats.addScanStats(numberOfMeasurementsInScanHist.getValue(), scanlength, numberOfMeasurementsFromOneApmInScanHist,
                        numberOfMeasurementsFromOneRadioInScanHist, channelsInScan.size());

                suStats.addScanStats(numberOfMeasurementsInScanHist.getValue(), scanlength, numberOfMeasurementsFromOneApmInScanHist,
                        numberOfMeasurementsFromOneRadioInScanHist, channelsInScan.size());

                suTypeStats.addScanStats(numberOfMeasurementsInScanHist.getValue(), scanlength, numberOfMeasurementsFromOneApmInScanHist,
                        numberOfMeasurementsFromOneRadioInScanHist, channelsInScan.size());

                suGlobaSuTypeStats.addScanStats(numberOfMeasurementsInScanHist.getValue(), scanlength, numberOfMeasurementsFromOneApmInScanHist,
                        numberOfMeasurementsFromOneRadioInScanHist, channelsInScan.size());

                // Each radio seen in the scan contributes its own signal strength summary and dBm
                // histogram; both maps are filled together, so every radio here has a histogram.
                signalStrengths.forEach((r, s) -> {
                    trackStats.addScanStatsForRadio(s, relativeRssiHist.get(r));
                    suStats.addScanStatsForRadio(s, relativeRssiHist.get(r));
                    suTypeStats.addScanStatsForRadio(s, relativeRssiHist.get(r));
                    suGlobaSuTypeStats.addScanStatsForRadio(s, relativeRssiHist.get(r));
                });
            });

        }
    }

    /**
     * Keys scanning units by formatted name within the given map, so two units with the same
     * formatted name share one handle and collector. The new collector has no parent, so unit
     * figures do not feed rootStats.
     */
    private StatisticHandleImp<String> addSU(ScanningUnit scanningUnit, Map<String, StatisticHandleImp<String>> scanningUnitSet) {
        String suName = getFormattedDeviceName(scanningUnit);
        StatisticHandleImp<String> suNameHandle = scanningUnitSet.get(suName);
        if (suNameHandle == null) {
            suNameHandle = new StatisticHandleImp<>(suName, suName);
            scanningUnitSet.put(suName, suNameHandle);
            statsMap.put(suNameHandle, new StatisticsCollector());
        }
        return suNameHandle;
    }

    /**
     * Same find-or-create pattern as addSU, keyed by the formatted device type; used for both the
     * per-model and the cross-model map.
     */
    private StatisticHandleImp<String> addSUType(ScanningUnit scanningUnit, Map<String, StatisticHandleImp<String>> suTypeSet,
            WlanAdapterService wlanadapterService) {
        String suType = getFormattedDeviceType(scanningUnit, wlanadapterService);
        StatisticHandleImp<String> suTypeHandle = suTypeSet.get(suType);
        if (suTypeHandle == null) {
            suTypeHandle = new StatisticHandleImp<>(suType, suType);
            suTypeSet.put(suType, suTypeHandle);
            statsMap.put(suTypeHandle, new StatisticsCollector());
        }
        return suTypeHandle;
    }

    /**
     * Devices flagged as sidekicks get one fixed type label; otherwise the name from the adapter
     * service's normalization lookup is used, and when that is missing or empty, the device name
     * up to its last '#'.
     */
    public String getFormattedDeviceType(ScanningUnit scanningUnit, WlanAdapterService wlanadapterService) {
        Optional<ScanDeviceInformation> scanDeviceInfo = scanningUnit.getScanDeviceInformation();
        if (scanDeviceInfo.isPresent() && scanDeviceInfo.get().isSidekickDevice()) {
            return "Sellenia Sidekick";
        }
        Device device = wlanadapterService.getConversionFunctionProvider().getDevice(scanningUnit.getNormalizationIdentification());
        if (device == null || device.getName() == null || "".equals(device.getName())) {
            int i = scanningUnit.getDeviceName().lastIndexOf("#");
            // Requiring i > 0 keeps names whose '#' is first or absent whole: "Adapter#2" becomes
            // "Adapter", while "#2" stays "#2".
            if (i > 0) {
                return scanningUnit.getDeviceName().substring(0, i);
            }
            return scanningUnit.getDeviceName();
        }
        return device.getName();

    }

    /**
     * Sidekick units whose name contains "#0" or "#1" map to fixed adapter labels numbered from
     * one; any other sidekick name and all other units fall through to the general form of name
     * plus last two MAC octets in parentheses.
     */
    public String getFormattedDeviceName(ScanningUnit scanningUnit) {
        Optional<ScanDeviceInformation> scanDeviceInfo = scanningUnit.getScanDeviceInformation();
        String deviceName = scanningUnit.getDeviceName();

        if (scanDeviceInfo.isPresent() && scanDeviceInfo.get().isSidekickDevice()) {
            // "#0" is checked first, so a name containing both markers gets the first adapter
            // label.
            if (deviceName.contains("#0")) {
                return "Sellenia Sidekick: Wi-Fi Adapter #1";
            }
            if (deviceName.contains("#1")) {
                return "Sellenia Sidekick: Wi-Fi Adapter #2";
            }
        }

        StringBuilder nameBuilder = new StringBuilder();
        // Drops the first 11 characters, so a name starting with "Sellenia" must be at least that
        // long.
        if (deviceName.startsWith("Sellenia")) {
            nameBuilder.append(deviceName.substring(11));
        } else {
            nameBuilder.append(deviceName);
        }

        MACAddress macAddress = scanningUnit.getMacAddress();
        nameBuilder.append(" (");
        nameBuilder.append(macAddress.getLastTwoOctetsAsString());
        nameBuilder.append(")");
        return nameBuilder.toString();

    }

    @Override
    public List<StatisticHandle> getSurveys(StatisticHandle model) {
        return modelMap.get(model).surveyList.stream().collect(Collectors.toList());
    }

    @Override
    public List<StatisticHandle> getScanningUnits(StatisticHandle model) {
        return modelMap.get(model).suSet.values().stream().collect(Collectors.toList());
    }

    @Override
    public List<StatisticHandle> getScanningUnitTypes(StatisticHandle model) {
        return modelMap.get(model).suTypeSet.values().stream().collect(Collectors.toList());
    }

    @Override
    public List<StatisticHandle> getTracks(StatisticHandle model, StatisticHandle survey) {
        ModelWorkspace modelWS = modelMap.get(model);
        // The survey handle must come from getSurveys, since the cast assumes it wraps a Survey; a
        // survey without recorded tracks yields an empty list.
        @SuppressWarnings("unchecked")
        StatisticHandleImp<Survey> surveyHandle = (StatisticHandleImp<Survey>) survey;
        List<StatisticHandleImp<DiverseObjectPair<Survey, Track>>> surveys = modelWS.surveyTracks.get(surveyHandle.getObj());
        if (surveys != null) {
            return surveys.stream().collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public List<StatisticHandle> getScanningUnitTypes() {
        return globalSuTypeSet.values().stream().collect(Collectors.toList());
    }

    @Override
    public ScanningStatistics getStatisticsFor(StatisticHandle handle) {
        if (allHandle.equals(handle)) {
            return rootStats;
        }
        return statsMap.get(handle);
    }

    @Override
    public StatisticHandle getAll() {
        return allHandle;
    }

    @Override
    public List<StatisticHandle> getModelNames() {
        return modelMap.keySet().stream().collect(Collectors.toList());
    }

    /**
     * Has no equals override, so in getStatisticsFor only this very instance matches.
     */
    static class AllStatsHandle implements StatisticHandle {
        @Override
        public String toString() {
            return "All";
        }
    }

    /**
     * Per-model record of the handles created while its domain was processed; the name handle
     * wraps the owning operation as its object.
     */
    static class ModelWorkspace {
        StatisticHandle name;
        Map<String, StatisticHandleImp<String>> suSet = new HashMap<>();
        Map<String, StatisticHandleImp<String>> suTypeSet = new HashMap<>();
        List<StatisticHandleImp<Survey>> surveyList = new ArrayList<>();
        Map<Survey, List<StatisticHandleImp<DiverseObjectPair<Survey, Track>>>> surveyTracks = new HashMap<>();
    }

}
