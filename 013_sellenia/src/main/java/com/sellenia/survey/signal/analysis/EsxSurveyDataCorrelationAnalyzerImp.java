/*
 * Compares per-slot signal values of a reference survey target against a test target on the active
 * map, and feeds the differences and unmatched signals into statistics workspaces. `initialize`
 * only stores the inputs; `process` must come after it and runs everything else. `process` builds
 * a model service limited to the active map's building, a quantity service and a slot model. It
 * then computes slot values once for the reference device, and again for each test device, plus
 * one extra pass when the test target is predicted. For each pass, `analyzeSlots` pairs quantities
 * through a `QuantityIdMapper` and the results are published to the consumer. Several fields are
 * set inside `process` and read by helper methods and by the `dV` getters, so those helpers are
 * only valid during or after a `process` call.
 */
package com.sellenia.survey.signal.analysis;

import com.sellenia.accesspoint.QuantityServiceBuilder;
import com.sellenia.accesspoint.WallModel;
import com.sellenia.accesspoint.WallModelFactory;
import com.sellenia.analysis.engine.MapTargetArea;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.log.Log;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.math.radio.newtools.DefaultNextGenerationRadioChannelInfoProvider;
import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.ScanningDevice;
import com.sellenia.modelservice.SurveyGroup;
import com.sellenia.modelservice.SurveyGroupAssociation;
import com.sellenia.modelservice.imp.ModelServiceProxy;
import com.sellenia.positioning.analysis.DefaultModelServiceInfo;
import com.sellenia.positioning.model.IdentifiableMapPoint;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.filter.MinimalFilteredModelService;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.granularity.GranularityPolicy;
import com.sellenia.sitesurvey.model.normalization.IdentityConversionFunctionProvider;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.MapFilter;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologySpecificationCapsule;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.sitesurvey.project.modelservice.SiteSurveyMapFilter;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.tracking.NullPropagationModel;
import com.sellenia.tracking.SurveyModelRegistry;
import com.sellenia.util.Counter;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.InterestRegion;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.VisualizationResolutionSetting;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.annotations.QuantityType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.normalization.IdentityRssiConversionFunctionSet;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;
import com.sellenia.x.ai;
import com.sellenia.x.aq;
import com.sellenia.x.au;
import com.sellenia.x.aw;
import com.sellenia.x.ax;
import com.sellenia.x.ay;
import com.sellenia.x.bJ;
import com.sellenia.x.bR;
import com.sellenia.x.bi;
import com.sellenia.x.bl;
import com.sellenia.x.dF;
import com.sellenia.x.dH;
import com.sellenia.x.dQ;
import com.sellenia.x.dR;
import com.sellenia.x.dV;
import com.sellenia.x.dZ;
import com.sellenia.x.ec;
import com.sellenia.x.el;
import com.sellenia.x.em;
import com.sellenia.x.jB;
import com.sellenia.x.jH;
import com.sellenia.x.SlotQuantityValue;
import com.sellenia.x.uB;
import com.sellenia.x.ValueStorageType;
import com.sellenia.x.wA;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

@SuppressWarnings({ "restriction" })
public class EsxSurveyDataCorrelationAnalyzerImp implements EsxSurveyDataCorrelationAnalyzer, dV {

    static final Log LOG = Log.get(EsxSurveyDataCorrelationAnalyzerImp.class);

    static final double NA_VALUE = -100;
    static final double SIGNAL_MIN_VALUE = -100;
    static final double SIGNAL_MAX_VALUE = 0;

    // Rebuilt at the start of every `process` call; `collectQidSet`, `createQid2NameMap`,
    // `prepareFiltering`, `analyzeSlot` and `buildSlotValueDataModel` all read it, so they must
    // run after it is assigned.
    private QuantityService quantityService;

    // Handed to the debug helper and to `publishResults`, and closed with `closeAll` at the end of
    // `process`, so one pool serves a single `process` call.
    private Optional<PrintStreamPool> pool;
    // Surveys of this device build the reference slot values, and the device is skipped in the
    // per-device test loop.
    private String referenceDeviceMac;
    // Used only to keep the matching scanning device in the list of devices that `process`
    // iterates over.
    private String testDeviceMac;
    private SiteSurveyDomain domain;
    private BinaryStore binaryStore;
    private Consumer<EsxSurveyDataStatisticsWorkspace> statisticConsumer;
    // Replaced on each `process` call and exposed through `getDataHandlingParameterProvider`.
    private dH dataHandlingParameterProvider;
    // Derived from the metric in `process` and passed both to the `ai` instance and to every
    // `buildSlotValueDataModel` call.
    private ValueStorageType valueStorageType;
    private Map activeMap;
    // Initialized once in the constructor and shared by every quantity service built in `process`
    // and by the prediction branch of `buildSlotValueDataModel`.
    private DefaultNextGenerationRadioChannelInfoProvider radioChannelInfoProvider = new DefaultNextGenerationRadioChannelInfoProvider();
    // Set in `process` and returned by `getSlotValueProvider`; it stays null until `process` has
    // run.
    private ai visualizationSlotValueProvider;
    private boolean includeChannelStats;
    // When true, the reference pass builds slots at `POINT` resolution and passes the measurement
    // spatial index to the slot builder.
    private boolean pointTopology;
    // Selects the prediction normalization functions instead of the identity set when predicted
    // targets are built.
    private boolean usePredictionNormalization;
    // Range a test value must match; values outside it become NaN in `getTestValue`.
    private Range valueRange;
    // This field and `domainToModelIdMapper` are copied from the model service in `process`;
    // `toPosition` depends on both.
    private CoordinateSystemManager coordSysMgr;
    private DomainToModelIdMapper domainToModelIdMapper;
    private boolean includeRadioStats;
    // Range a reference value must match; values outside it become negative infinity and
    // `analyzeSlot` skips them.
    private Range referenceIncludedValueRange;


    // Channel tables are set up once per instance, so every quantity service built later in
    // `process` uses the same provider state.
    public EsxSurveyDataCorrelationAnalyzerImp() {
        radioChannelInfoProvider.initializeRadioChannels();
    }

    // Only stores the arguments: nothing is validated or loaded here, so a null MAC or range only
    // fails later, inside `process` or the value getters.
    @SuppressWarnings("unused")
    @Override
    public void initialize(SiteSurveyDomain domain, BinaryStore binaryStore, Map activeMap, Optional<PrintStreamPool> pool,
            String referenceDeviceMac, String testDeviceMac, boolean includeChannelStats, boolean includeRadioStats, boolean pointTopology,
            boolean usePredictionNormalization, Range referenceIncludedValueRange, Range valueRange,
            Consumer<EsxSurveyDataStatisticsWorkspace> statisticConsumer) throws FileNotFoundException, IOException {
        this.domain = domain;
        this.binaryStore = binaryStore;
        this.activeMap = activeMap;
        this.pool = pool;
        this.referenceDeviceMac = referenceDeviceMac;
        this.testDeviceMac = testDeviceMac;
        this.includeChannelStats = includeChannelStats;
        this.includeRadioStats = includeRadioStats;
        this.pointTopology = pointTopology;
        this.usePredictionNormalization = usePredictionNormalization;
        this.referenceIncludedValueRange = referenceIncludedValueRange;
        this.valueRange = valueRange;
        this.statisticConsumer = statisticConsumer;
    }

    // Runs the whole comparison: it builds services and slots, computes reference slot values
    // once, then for each test device computes test values, pairs quantities slot by slot and
    // publishes one statistics workspace. It returns early only when the reference data is null; a
    // null test result skips just that device.
    @Override
    public void process(DATA_ANALYSIS_TARGET referenceTarget, DATA_ANALYSIS_TARGET testTarget, DATA_ANALYSIS_METRIC metric)
            throws InterruptedException, InitializationException {

        // Must be set before the `ai` instance is created below, because the constructor receives
        // this value.
        valueStorageType = getValueStorageType(metric);

        // Predictions are enabled in the model service as soon as either side is predicted, so
        // both sides read from the same service.
        boolean predicted = referenceTarget.isPredicted() || testTarget.isPredicted();
        FloorBasedModelService modelService = getModelService(predicted);
        QuantityServiceBuilder quantityServiceBuilder = new QuantityServiceBuilder();
        quantityServiceBuilder.initialize(modelService, radioChannelInfoProvider);
        // Assigned before `createQuantityIdMapper`, because that method resolves QIDs through this
        // field.
        this.quantityService = quantityServiceBuilder.build();
        QuantityIdMapper qidMapper = createQuantityIdMapper(domain, referenceTarget, testTarget);

        CoordinateSystemManager coordSysMgr = modelService != null ? modelService.getCoordinateSystemManager() : new NullPropagationModel();

        el slotModel = new em(modelService, coordSysMgr).a();

        dataHandlingParameterProvider = new dH();
        // Only IEEE 802.11 gets an extrapolation mode here, and it is RAW, so measured data is not
        // extrapolated.
        java.util.Map<RadioTechnology, ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> extrapolationMode = new HashMap<>();
        extrapolationMode.put(RadioTechnology.IEEE802_11, ExtrapolationModeEnumType.RAW);
        dataHandlingParameterProvider.a(extrapolationMode, slotModel);

        // The interest region spans the whole active map, from (0, 0) to its width and height,
        // under the model id of that map; the id is created if the mapper has none yet.
        long activeMapModderId = modelService.getDomainToModelIdMapper().getOrCreateModelId(activeMap.getId().toUuid());
        InterestRegion ir = new InterestRegion(activeMapModderId, new Rectangle2D(0, 0, activeMap.getWidth(), activeMap.getHeight()));
        MapTargetArea targetArea = dQ.a(ir, coordSysMgr, modelService.getDomainToModelIdMapper());
        dataHandlingParameterProvider.a(targetArea, Optional.empty());

        visualizationSlotValueProvider = new ai(this.valueStorageType);
        this.coordSysMgr = coordSysMgr;
        this.domainToModelIdMapper = modelService.getDomainToModelIdMapper();
        // Maps each quantity type to the `bl` or `bR` instance; `buildSlotValueDataModel` picks
        // the instance by the target's quantity type.
        java.util.Map<QuantityType, au> intermediateSlotValueProviders = EsxSurveyDataCorrelationAnalyzerImp
                .registerIntermediateSlotValueProviders(visualizationSlotValueProvider.a_4(), this);
        wA modelInfo = dZ.a(modelService);

        // Only the reference pass passes a resolution; test passes pass none, so they reuse the
        // slots built by the reference pass and slot ids match across both maps.
        VisualizationResolutionSetting requiredVisualizationResolution = pointTopology ? VisualizationResolutionSetting.POINT
                : VisualizationResolutionSetting.DEFAULT_ANALYSIS;
        // One slot set is shared by every pass, which is what lets `analyzeSlots` look up the
        // reference and test values with the same slot id.
        ec slots = ec.b_2();
        // Only the reference call fills this; test calls pass null and leave it unchanged.
        AtomicReference<List<ScanningDevice>> scanningDevices = new AtomicReference<>();
        java.util.Map<Integer, uB<QuantityID>> referenceSignalData = buildSlotValueDataModel(modelService, modelInfo, slotModel, coordSysMgr,
                slots, Optional.of(requiredVisualizationResolution), visualizationSlotValueProvider, intermediateSlotValueProviders,
                referenceDeviceMac.toString(), scanningDevices, referenceTarget, valueStorageType);
        // Keeps devices whose MAC equals the reference or test MAC. For example, scanned devices A
        // (reference), B (test) and C give the list [A, B]; the loop below then skips A and
        // analyzes only B.
        List<Optional<ScanningDevice>> scanningDeviceList = scanningDevices.get().stream() //
                .filter(sd -> sd.getMac().equals(referenceDeviceMac.toString()) || sd.getMac().equals(testDeviceMac.toString())) //
                .map(Optional::of) //
                .collect(Collectors.toList());
        // An empty entry adds one more pass in which the test values come from prediction and the
        // device MAC is null.
        if (testTarget.isPredicted()) {
            scanningDeviceList.add(Optional.empty());
        }
        if (referenceSignalData == null) {
            LOG.error("No signal data for reference device, exiting");
            return;
        }
        // The helper is empty when `create` returns nothing for the pool; every debug call below
        // is then skipped.
        Optional<EsxSurveyDataCorrelationAnalyzerDebugUtil> debugUtil = EsxSurveyDataCorrelationAnalyzerDebugUtil.create(pool);
        debugUtil.ifPresent(u -> u.initialize(domain, modelService, activeMap));

        debugUtil.ifPresent(u -> u.debugOutSignals(modelService, slots, scanningDeviceList));

        // These three collections are shared by the reference pass and every test pass;
        // `prepareFiltering` only adds to them, so each workspace sees the union gathered so far.
        Set<Integer> channels = new HashSet<>();
        java.util.Map<QuantityID, Integer> qidToIdx = new HashMap<>();
        java.util.Map<QuantityID, WifiRadio> qidToRadioMap = new HashMap<>();
        prepareFiltering(channels, qidToIdx, qidToRadioMap, quantityService, referenceTarget);

        AtomicReference<String> referenceLabel = new AtomicReference<>(referenceDeviceMac.toString());

        for (Optional<ScanningDevice> device : scanningDeviceList) {
            if (device.isPresent() && device.get().getMac().equals(referenceDeviceMac.toString())) {
                continue;
            }
            debugUtil.ifPresent(u -> u.setScanningDevice(device));

            // The test pass passes no resolution and no device list, so it neither rebuilds the
            // slots nor overwrites the captured scanning devices.
            java.util.Map<Integer, uB<QuantityID>> testSignalData = buildSlotValueDataModel(modelService, modelInfo, slotModel, coordSysMgr,
                    slots, Optional.empty(), visualizationSlotValueProvider, intermediateSlotValueProviders,
                    device.isPresent() ? device.get().getMac() : null, null, testTarget, valueStorageType);
            if (testSignalData == null) {
                LOG.error("No signal data for device, skipping");
                continue;
            }
            // Adds the test target's channels and QIDs after the reference target's, before the
            // workspace copies the collections.
            prepareFiltering(channels, qidToIdx, qidToRadioMap, quantityService, testTarget);

            // When a flag is off, the workspace gets an empty set or map instead, so channel or
            // radio breakdowns are left out.
            StatisticsWorkspace statsWorkspace = new StatisticsWorkspace( //
                    includeChannelStats ? channels : Collections.emptySet(), //
                    includeRadioStats ? qidToIdx : Collections.emptyMap(), //
                    includeRadioStats ? qidToRadioMap : Collections.emptyMap(), //
                    qidMapper, //
                    domain.getAccessPointRepository());
            analyzeSlots(referenceTarget, testTarget, metric, slots, referenceSignalData, qidToIdx, testSignalData, qidMapper, statsWorkspace,
                    debugUtil);

            // The same `referenceLabel` reference goes to every device's publish call, so a change
            // made while publishing is seen by later devices.
            statsWorkspace.publishResults(statisticConsumer, slots, device, referenceDeviceMac, referenceLabel, pool);
        }

        // Closing every stream here means the pool cannot be reused by a second `process` call.
        pool.ifPresent(p -> p.closeAll());
        LOG.info("DONE");
    }


    /**
     * In case simulation targets always all QIDs
     */
    private Set<QuantityID> collectQidSet(DATA_ANALYSIS_TARGET referenceTarget) {
        // WLAN targets give radio QIDs: measured ones from every measured Wi-Fi radio, simulated
        // ones from WLAN radios flagged as simulated. Any other quantity type falls back to all
        // noise quantity IDs.
        if (QuantityType.isWlanRadio(referenceTarget.getQuantityType())) {
            if (referenceTarget.isMeasured()) {
                return domain.getAccessPointRepository().measuredWifiRadios().map(MeasuredWifiRadio.class::cast).map(radio -> {
                    UUID radioId = radio.getId().toUuid();
                    return quantityService.getCommonRadioQuantitySupport().getQuantityID(RadioTechnology.IEEE802_11, radioId);
                }).collect(Collectors.toSet());
            } else {
                // assume all radios available in simulation ( otherwise need to include
                // QuantityService validation from simulation target)
                return domain.getAccessPointRepository().simulatedRadios() //
                        .filter(radio -> radio.isSimulated() && radio.isWlanRadio()) //
                        .map(SimulatedWifiRadio.class::cast) //
                        .map(radio -> {
                            UUID radioId = radio.getId().toUuid();
                            return quantityService.getCommonRadioQuantitySupport().getQuantityID(RadioTechnology.IEEE802_11, radioId);
                        }) //
                        .collect(Collectors.toSet());
            }
        }
        return new HashSet<>(Arrays.asList(quantityService.getNoiseQuantitySupport().getQuantityIDs()));
    }

    // When both targets are measured, or both are not, they share QIDs and the mapper is the
    // identity. Otherwise it pairs simulated and measured radios through MAC addresses written in
    // access point notes.
    private QuantityIdMapper createQuantityIdMapper(SiteSurveyDomain domain, DATA_ANALYSIS_TARGET referenceTarget,
            DATA_ANALYSIS_TARGET testTarget) {
        java.util.Map<QuantityID, String> qid2Name = createQid2NameMap(domain);
        Set<QuantityID> referenceQidSet = collectQidSet(referenceTarget);
        Set<QuantityID> testQidSet = collectQidSet(testTarget);

        // The reference and test QID sets come from `collectQidSet`; the identity mapper checks
        // membership in them unchanged.
        if (referenceTarget.isMeasured() == testTarget.isMeasured()) {
            // identity
            return new QuantityIdMapper() {
                @Override
                public QuantityID testToReference(QuantityID quantityId) {
                    return quantityId;
                }

                @Override
                public QuantityID referenceToTest(QuantityID quantityId) {
                    return quantityId;
                }

                @Override
                public String getNameRadioQid(QuantityID qid) {
                    return qid2Name.get(qid);
                };

                @Override
                public boolean isReferenceQuantity(QuantityID quantityId) {
                    return referenceQidSet.contains(quantityId);
                }

                @Override
                public boolean isTestQuantity(QuantityID quantityId) {
                    return testQidSet.contains(quantityId);
                }
            };
        }
        // Each pairing is stored in both directions, so `referenceToTest` and `testToReference`
        // use the same lookup whichever side is simulated. For example, simulated S paired with
        // measured M gives {S→M, M→S}. If two simulated radios match the same measured radio, the
        // later one replaces M's reverse entry.
        java.util.Map<QuantityID, QuantityID> simulated2MeasuredMap = new HashMap<>();
        domain.getAccessPointRepository().simulatedRadios() //
                .filter(radio -> radio.isWlanRadio()) //
                .map(SimulatedWifiRadio.class::cast) //
                .forEach(radio -> {
                    // match first by radio Notes
                    Optional<MACAddress> referenceMac = findMacAt(radio.getOwner().getAccessPointNote().getNotes(),
                            radio.getChannel().getFrequencyBand());
                    if (referenceMac.isPresent()) {
                        // Takes the first measured radio that has any measurement with that MAC.
                        Optional<MeasuredWifiRadio> measuredRadio = domain.getAccessPointRepository().measuredWifiRadios() //
                                .filter(mr -> mr.accessPointMeasurements().anyMatch(m -> m.getMac().equals(referenceMac.get()))) //
                                .findFirst();

                        if (measuredRadio.isPresent()) {
                            UUID simulatedRadioId = radio.getId().toUuid();
                            UUID measuredRadioId = measuredRadio.get().getId().toUuid();
                            QuantityID simulatedQid = quantityService.getCommonRadioQuantitySupport().getQuantityID(RadioTechnology.IEEE802_11,
                                    simulatedRadioId);
                            QuantityID measuredQid = quantityService.getCommonRadioQuantitySupport().getQuantityID(RadioTechnology.IEEE802_11,
                                    measuredRadioId);

                            // A pairing is stored only when both radios resolve to a QID.
                            if (simulatedQid == null || measuredQid == null) {
                                return; // ignore "missing" radio that has no QID
                            }
                            simulated2MeasuredMap.put(simulatedQid, measuredQid);
                            simulated2MeasuredMap.put(measuredQid, simulatedQid);
                        }
                    }
                });
        // Membership is limited to paired QIDs, so an unpaired radio counts as neither a reference
        // nor a test quantity.
        Set<QuantityID> refQidSet = new HashSet<>(Sets.intersection(referenceQidSet, simulated2MeasuredMap.keySet()));
        Set<QuantityID> testQidSet2 = new HashSet<>(Sets.intersection(testQidSet, simulated2MeasuredMap.keySet()));

        LOG.info("QuantityIdMapper has " + simulated2MeasuredMap.size() + " mappings");
        return new QuantityIdMapper() {
            @Override
            public QuantityID testToReference(QuantityID quantityId) {
                return simulated2MeasuredMap.get(quantityId);
            }

            @Override
            public QuantityID referenceToTest(QuantityID quantityId) {
                return simulated2MeasuredMap.get(quantityId);
            }

            @Override
            public String getNameRadioQid(QuantityID qid) {
                return qid2Name.get(qid);
            };

            @Override
            public boolean isReferenceQuantity(QuantityID quantityId) {
                return refQidSet.contains(quantityId);
            }

            @Override
            public boolean isTestQuantity(QuantityID quantityId) {
                return testQidSet2.contains(quantityId);
            }
        };
    }

    // Keys are the IEEE 802.11 QIDs of every WLAN radio, measured or simulated, and values are the
    // owning access point's note name. Radios of one access point share a name.
    private java.util.Map<QuantityID, String> createQid2NameMap(SiteSurveyDomain domain) {
        java.util.Map<QuantityID, String> qidToNameMap = new HashMap<>();
        domain.getAccessPointRepository().radios().filter(radio -> radio.isWlanRadio()).map(WifiRadio.class::cast).forEach(radio -> {
            String name = radio.getOwner().getAccessPointNote().getName();
            UUID radioId = radio.getId().toUuid();
            qidToNameMap.put(quantityService.getCommonRadioQuantitySupport().getQuantityID(RadioTechnology.IEEE802_11, radioId), name);
        });
        return qidToNameMap;
    }

    // Notes are tried in list order and the first one that yields a MAC wins.
    private Optional<MACAddress> findMacAt(List<Note> notes, FrequencyBand fb) {
        return notes.stream() //
                .map(note -> findMacAt(note, fb)) //
                .filter(mac -> mac.isPresent()) //
                .map(mac -> mac.get()) //
                .findFirst();
    }

    // Finds "<band name>:" in the note text and reads the 17 characters after it, the length of a
    // colon-separated MAC. For the text "<band>:02:00:00:00:00:01;…", the index moves past
    // "<band>:" and the substring is "02:00:00:00:00:01". Only the first occurrence of the tag is
    // read.
    private Optional<MACAddress> findMacAt(Note note, FrequencyBand fb) {
        int macIdx = note.getText().indexOf(fb.getName() + ":");
        if (macIdx < 0) {
            return Optional.empty();
        }
        macIdx += (fb.getName() + ":").length();
        // format is 02:00:00:00:00:01;02:00:00:00:00:02
        // eliminate errors
        try {
            // If fewer than 17 characters follow the tag, `substring` throws, and the catch below
            // turns that into an empty result.
            String macStr = note.getText().substring(macIdx, macIdx + 17);
            LOG.info("mac:" + macStr);
            // `ofNullable` turns a null parse result into an empty Optional.
            return Optional.ofNullable(MACAddress.parse(macStr));
        } catch (StringIndexOutOfBoundsException ex) {
            return Optional.empty();
        }
    }


    // Both signal maps were keyed by the ids of the same shared slot set, so one slot id looks up
    // both sides. All workspaces in `allStats` receive the slot's updates.
    private void analyzeSlots(DATA_ANALYSIS_TARGET referenceTarget, DATA_ANALYSIS_TARGET testTarget, DATA_ANALYSIS_METRIC metric, ec slots,
            java.util.Map<Integer, uB<QuantityID>> referenceSignalData, java.util.Map<QuantityID, Integer> qidToIdx,
            java.util.Map<Integer, uB<QuantityID>> testSignalData, QuantityIdMapper qidMapping, StatisticsWorkspace statsWorkspace,
            Optional<EsxSurveyDataCorrelationAnalyzerDebugUtil> debugUtil) {

        for (IdentifiableMapPoint mp : slots.a_3()) {
            Position pos = toPosition(mp);

            uB<QuantityID> referenceChannels = referenceSignalData.get(mp.getID());
            uB<QuantityID> testChannels = testSignalData.get(mp.getID());

            analyzeSlot(mp, pos, referenceChannels, testChannels, qidToIdx, statsWorkspace.allStats, referenceTarget, testTarget, metric,
                    qidMapping);

            debugUtil.ifPresent(u -> u.plotSignals(mp, referenceChannels, testChannels, quantityService, qidMapping, qidToIdx));
        }
    }

    // Converts the slot's model point through the coordinate system manager, then maps its model
    // map id back to a domain map. A slot lying on any map other than the active one throws
    // `IllegalStateException`, which ends `process`.
    private Position toPosition(IdentifiableMapPoint mp) {
        MapPoint basicMapPoint = mp.getMapPoint();
        MapPoint globalPoint = coordSysMgr.getMapPoint(basicMapPoint.getX(), basicMapPoint.getY(), 1.0, basicMapPoint.getMapId());
        UUID domainId = domainToModelIdMapper.getDomainId(globalPoint.getMapId());
        if (!activeMap.equals(domain.getMapRepository().get(new ID(domainId)))) {
            throw new IllegalStateException("Slot is from incorrect map");
        }
        Position pos = new Position(activeMap, new Point(globalPoint.getX(), globalPoint.getY()));
        return pos;
    }


    // WLAN targets use the active WLAN QIDs; other targets use the noise QIDs. A QID is kept only
    // when the flag returned by `d` for its id differs from the target's `isMeasured`.
    private void prepareFiltering(Set<Integer> channels, java.util.Map<QuantityID, Integer> qidToIdx,
            java.util.Map<QuantityID, WifiRadio> qidToRadio, QuantityService quantityService, DATA_ANALYSIS_TARGET target) {
        boolean wlanOnly = QuantityType.isWlanRadio(target.getQuantityType());
        boolean isMeasured = target.isMeasured();
        List<QuantityID> qids = wlanOnly ? new ArrayList<>(quantityService.getWlanSupport().getActiveWlanQuantityIds())
                : Arrays.asList(quantityService.getNoiseQuantitySupport().getQuantityIDs());
        for (QuantityID qid : qids) {
            int channelNumber = quantityService.getCommonRadioQuantitySupport().getChannel(qid.getIdNumber());
            if (isMeasured != quantityService.getCommonRadioQuantitySupport().d(qid.getIdNumber())) {
                channels.add(channelNumber);
                // Per-radio entries are added only for WLAN targets whose QID gives a non-null
                // `a_5` result; the radio map also requires the repository radio to be a WLAN
                // radio.
                if (wlanOnly && quantityService.getCommonRadioQuantitySupport().a_5(qid) != null) {
                    qidToIdx.put(qid, channelNumber);

                    UUID radioId = quantityService.getSignalStrengthQuantitySupport()
                            .getPhysicalSignalSourceId(RadioTechnology.IEEE802_11, qid);
                    Radio radio = domain.getRadioRepository().get(radioId);
                    if (radio.isWlanRadio()) {
                        qidToRadio.put(qid, (WifiRadio) radio);
                    }
                }
            }
        }
    }

    /**
     * Registers the intermediate slot value providers by the quantity types they
     * handle.
     * 
     * @param slotValueProvider the provider
     * @param umva              passed to the intermediate providers
     * @return an unmodifiable map from quantity type to the provider handling it
     */
    public static java.util.Map<QuantityType, au> registerIntermediateSlotValueProviders(ay slotValueProvider, dV umva) {
        // Providers are registered in list order, so if both claim the same quantity type, the
        // `bR` instance replaces the `bl` one in the map.
        List<au> providers = Arrays.asList(new bl(umva), new bR(umva));
        java.util.Map<QuantityType, au> map = new HashMap<>();

        providers.forEach(partial -> {
            slotValueProvider.a(partial).forEach(quantityType -> map.put(quantityType, partial));
        });

        return Collections.unmodifiableMap(map);
    }

    // `NORMAL_DISTRIBUTION_AVERAGE` selects storage type `c`; every other metric, null included,
    // selects `d`.
    private ValueStorageType getValueStorageType(DATA_ANALYSIS_METRIC metric) {
        if (DATA_ANALYSIS_METRIC.NORMAL_DISTRIBUTION_AVERAGE.equals(metric)) {
            return ValueStorageType.c;
        }
        return ValueStorageType.d;
    }

    static WallModel createWallModel(ModelService modelService, DATA_ANALYSIS_TARGET target) {
        // The same model service is passed for both service arguments, and the info object wraps
        // it too.
        DefaultModelServiceInfo modelServiceInfo = new DefaultModelServiceInfo(modelService);
        return new WallModelFactory().create(modelService, modelService, modelServiceInfo);
    }


    // First indexes both sides by QID. It then walks the reference entries, recording either a
    // delta against the mapped test value or a lost test signal. Last, it walks the test entries
    // to record signals whose mapped reference is absent from this slot.
    private void analyzeSlot(IdentifiableMapPoint mp, Position pos, uB<QuantityID> referenceTargetSlotValues,
            uB<QuantityID> testTargetSlotValues, java.util.Map<QuantityID, Integer> qidToIdx, Set<EsxSurveyDataStatisticsWorkspaceImp> stats,
            DATA_ANALYSIS_TARGET referenceTarget, DATA_ANALYSIS_TARGET testTarget, DATA_ANALYSIS_METRIC metric, QuantityIdMapper qidMapping) {

        java.util.Map<QuantityID, SlotQuantityValue<QuantityID>> referenceChannels = new HashMap<>();
        // Entries are keyed by `val.a()`; if two entries share a key, the later one replaces the
        // earlier.
        referenceTargetSlotValues.a(val -> {
            referenceChannels.put(val.a(), val);
        });
        java.util.Map<QuantityID, SlotQuantityValue<QuantityID>> testChannels = new HashMap<>();
        testTargetSlotValues.a(val -> {
            testChannels.put(val.a(), val);
        });

        for (java.util.Map.Entry<QuantityID, SlotQuantityValue<QuantityID>> referenceEntry : referenceChannels.entrySet()) {
            QuantityID referenceQid = referenceEntry.getKey();
            double referenceValue = getReferenceValue(referenceEntry.getValue(), metric);
            // Negative infinity is the marker `getReferenceValue` returns for out-of-range values,
            // so those references add nothing to any workspace.
            if (Double.isInfinite(referenceValue)) {
                continue;
            }
            double referenceValueWeight = referenceEntry.getValue().getTotalWeight();
            double referenceUsedValueWeight = referenceEntry.getValue().getValueWeight();

            // A reference QID with no pairing is logged and skipped, so it counts neither as
            // matched nor as lost.
            QuantityID testQid = qidMapping.referenceToTest(referenceQid);
            if (testQid == null) {
                LOG.warn("Could not find reference mapping for referenceQid:" + referenceQid + " "
                        + quantityService.getWlanSupport().getQuantityMac(referenceQid.getIdNumber()));
                continue;
            }
            // prepareFiltering fills qidToIdx only for WLAN targets; a qid without an entry takes
            // its channel number from the quantity service.
            int channel = qidToIdx.getOrDefault(referenceQid,
                    quantityService.getCommonRadioQuantitySupport().getChannel(referenceQid.getIdNumber()));
            if (testChannels.containsKey(testQid)) {
                // normal case
                double testValue = getTestValue(testChannels.get(testQid), metric);
                double testValueWeight = testChannels.get(testQid).getTotalWeight();
                double testUsedValueWeight = testChannels.get(testQid).getValueWeight();

                // Positive means the test reads higher. For example, reference -60 and test -65
                // give a delta of -5. A test value outside `valueRange` arrives as NaN, so the
                // delta is NaN too.
                double delta = testValue - referenceValue;

                for (EsxSurveyDataStatisticsWorkspaceImp st : stats) {
                    // Each workspace decides by slot, channel and reference QID whether it takes
                    // the sample, so one sample can update several workspaces.
                    if (st.accept(mp, channel, referenceQid)) {
                        st.updateDelta(delta);
                        st.update(mp, pos, referenceValue, testValue, referenceEntry.getValue().getNAProb(),
                                testChannels.get(testQid).getNAProb(), referenceUsedValueWeight, referenceValueWeight, testUsedValueWeight,
                                testValueWeight);
                    }
                }
            } else {
                // test signal is 'lost'
                for (EsxSurveyDataStatisticsWorkspaceImp st : stats) {
                    if (st.accept(mp, channel, referenceQid)) {
                        // A lost test signal is recorded with a NaN test value, a test NA
                        // probability of 1 and zero test weights.
                        st.update(mp, pos, referenceValue, Double.NaN, referenceEntry.getValue().getNAProb(), 1, referenceUsedValueWeight,
                                referenceValueWeight, 0, 0);
                    }
                }
            }
        }

        // count scan signals that are not in reference
        // test is 1st since we are analyzing them
        for (java.util.Map.Entry<QuantityID, SlotQuantityValue<QuantityID>> testEntry : testChannels.entrySet()) {
            QuantityID testQid = testEntry.getKey();
            QuantityID referenceQidCandidate = qidMapping.testToReference(testQid);
            if (referenceQidCandidate == null) {
                LOG.warn("Could not find reference mapping for testQid:" + testQid + " "
                        + quantityService.getWlanSupport().getQuantityMac(testQid.getIdNumber()));
                continue;
            }
            double value = getTestValue(testChannels.get(testQid), metric);
            double testValueWeight = testEntry.getValue().getTotalWeight();
            double testUsedValueWeight = testEntry.getValue().getValueWeight();
            // A reference entry skipped as out of range is still a key in `referenceChannels`, so
            // its test counterpart is not counted as an extra signal.
            if (!referenceChannels.containsKey(referenceQidCandidate)) {
                int channel = qidToIdx.getOrDefault(referenceQidCandidate,
                        quantityService.getCommonRadioQuantitySupport().getChannel(referenceQidCandidate.getIdNumber()));
                for (EsxSurveyDataStatisticsWorkspaceImp st : stats) {
                    if (st.accept(mp, channel, referenceQidCandidate)) {
                        // An extra test signal is recorded with a NaN reference value, a reference
                        // NA probability of 1 and zero reference weights.
                        st.update(mp, pos, Double.NaN, value, 1, testChannels.get(testQid).getNAProb(), 0, 0, testUsedValueWeight,
                                testValueWeight);
                    }
                }
            }

        }
    }

    // Returns negative infinity rather than NaN, so `analyzeSlot` can tell a rejected reference
    // apart from a NaN metric value.
    public double getReferenceValue(SlotQuantityValue<QuantityID> val, DATA_ANALYSIS_METRIC metric) {
        double realVal = getUncheckedValue(val, metric);
        if (referenceIncludedValueRange.matches(realVal)) {
            return realVal;
        }
        return Double.NEGATIVE_INFINITY;
    }

    // Rejected test values become NaN and still reach the workspaces, unlike rejected reference
    // values.
    public double getTestValue(SlotQuantityValue<QuantityID> val, DATA_ANALYSIS_METRIC metric) {
        double realVal = getUncheckedValue(val, metric);
        if (valueRange.matches(realVal)) {
            return realVal;
        }
        return Double.NaN;
    }

    // Reads one statistic of the slot value according to the metric; the median is the 0.5
    // percentile of the histogram. A metric not listed here yields NaN.
    public static double getUncheckedValue(SlotQuantityValue<QuantityID> val, DATA_ANALYSIS_METRIC metric) {
        if (DATA_ANALYSIS_METRIC.NORMAL_DISTRIBUTION_AVERAGE == metric) {
            return val.getAverage();
        }
        if (DATA_ANALYSIS_METRIC.HISTOGRAM_AVERAGE == metric) {
            return val.getHistogram().getAverage();
        }
        if (DATA_ANALYSIS_METRIC.HISTOGRAM_MAX == metric) {
            return val.getHistogram().getMaximum();
        }
        if (DATA_ANALYSIS_METRIC.HISTOGRAM_MIN == metric) {
            return val.getHistogram().getMinimum();
        }
        if (DATA_ANALYSIS_METRIC.HISTOGRAM_MEDIAN == metric) {
            return val.getHistogram().getPercentile(.5);
        }
        if (DATA_ANALYSIS_METRIC.SLOT_TOTAL_WEIGHT == metric) {
            return val.getTotalWeight();
        }
        if (DATA_ANALYSIS_METRIC.SLOT_VALUE_WEIGHT == metric) {
            return val.getValueWeight();
        }
        if (DATA_ANALYSIS_METRIC.STD_DEV == metric) {
            return val.getStandardDeviation();
        }
        if (DATA_ANALYSIS_METRIC.NA_PROBABILITY == metric) {
            return val.getNAProb();
        }
        return Double.NaN;
    }

    // Builds the slot values for one target and returns them keyed by slot id. Measured targets
    // read only the chosen device's surveys; predicted targets read the full model service. Slots
    // are built only when a resolution is given. The provider is picked by quantity type and cast
    // to `bl` for `MEASURED_RSSI` or to `bR` for predicted targets, so a mismatched registration
    // throws `ClassCastException`.
    private java.util.Map<Integer, uB<QuantityID>> buildSlotValueDataModel(ModelService modelService, wA modelInfo, el slotModel,
            CoordinateSystemManager referenceCoordinateSystem, ec slots, Optional<VisualizationResolutionSetting> res,
            ax slotValueProvider, java.util.Map<QuantityType, au> intermediateProviders, String deviceMac,
            AtomicReference<List<ScanningDevice>> scanningDevices, DATA_ANALYSIS_TARGET dataAnalysisTarget, ValueStorageType usePredictionArrayModel)
            throws InterruptedException {
        LOG.info("loading SignalDataModel for device:" + deviceMac);
        // A measured target is limited to the surveys of `deviceMac`, unless the value is "all"; a
        // predicted target keeps every survey.
        final ModelService deviceModelService = dataAnalysisTarget.isMeasured() ? selectSurveysToLoad(modelService, deviceMac) : modelService;
        if (scanningDevices != null) {
            // The list is copied into a new list at this point, so later changes to the model
            // service do not reach the caller's reference.
            scanningDevices.set(Lists.newArrayList(deviceModelService.allScanningDevices()));
        }

        SurveyModelService surveyModelService = new SurveyModelRegistry();
        surveyModelService.initialize(deviceModelService);

        slotValueProvider.a_2();


        QuantityType quantityType = dataAnalysisTarget.getQuantityType();

        aq visualizationSlotValueProvider = (aq) intermediateProviders.get(quantityType);

        if (DATA_ANALYSIS_TARGET.MEASURED_RSSI == dataAnalysisTarget) {
            boolean includeSecondaySurveyData = true;
            boolean rawRssiBased = false;
            bl signalProvider = (bl) visualizationSlotValueProvider;


            bi builder = new bi<>(RadioTechnology.IEEE802_11, quantityService.getSignalStrengthQuantitySupport(), deviceModelService,
                    surveyModelService, slotModel, usePredictionArrayModel, includeSecondaySurveyData, rawRssiBased, Optional.empty());
            bJ primarySurveyMeasurementSpatialIndex = builder.a();
            LOG.info("primarySurveyMeasurementSpatialIndex has " + primarySurveyMeasurementSpatialIndex.a_2() + " nodes");

            // builds the slot map points
            if (res.isPresent()) {
                // In point mode the measurement spatial index is passed to the slot builder; any
                // other resolution passes none.
                slots.a(slotModel, referenceCoordinateSystem, modelInfo, res.get(), ExtrapolationModeEnumType.RAW,
                        res.isPresent() && res.get().isPointMode() ? Optional.of(primarySurveyMeasurementSpatialIndex) : Optional.empty(),
                        Optional.empty());
            }

            signalProvider.a(primarySurveyMeasurementSpatialIndex, quantityService.getWlanSupport(), modelInfo, null, null, Collections.emptyMap(),
                    Optional.empty(), slotModel, Optional.empty());
        } else if (dataAnalysisTarget.isPredicted()) {
            // Predicted slots are built without a spatial index, again only when a resolution is
            // given.
            if (res.isPresent()) {
                slots.a(slotModel, referenceCoordinateSystem, modelInfo, res.get(), ExtrapolationModeEnumType.RAW, Optional.empty(),
                        Optional.empty());
            }

            WallModel wallModel = createWallModel(deviceModelService, dataAnalysisTarget);

            // Set to true only for `RAW_LEGACY_IMPLEMENTATION`, and set back to false after the
            // slot values have been read below.
            jB.a(DATA_ANALYSIS_TARGET.RAW_LEGACY_IMPLEMENTATION == dataAnalysisTarget);

            jH predictionSetup = new jH();

            predictionSetup.initialize(deviceModelService);

            java.util.Map<String, Double> wallMaterialAttenuationMap = new HashMap<>();
            wallMaterialAttenuationMap.put("FSPL", 20.0);

            java.util.Map<RadioTechnology, ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> rsp = new HashMap<>();
            // Predictions use HYBRID extrapolation for IEEE 802.11, whereas the data handling
            // parameters in `process` use RAW.
            rsp.put(RadioTechnology.IEEE802_11, ExtrapolationModeEnumType.HYBRID);

            // System properties are JVM-wide; both flags set here are set back to false after the
            // slot values are read.
            if (dataAnalysisTarget.isRaw()) {
                System.setProperty("predictionSmoothingDisabled", Boolean.TRUE.toString());
            }

            if (dataAnalysisTarget.disableAPMultiRadioHeightOptimization()) {
                System.setProperty("apMultiRadioHeightOptimizationDisabled", Boolean.TRUE.toString());
            }

            RssiConversionFunctionSet normalizationFunctionSet = //
                    usePredictionNormalization //
                            ? PropagationService.getPredictionNormalizationFunctions() //
                            : IdentityRssiConversionFunctionSet.getInstance();

            bR predictionProvider = (bR) visualizationSlotValueProvider;
            predictionProvider.a(slots, slotModel, quantityService.getCommonRadioQuantitySupport(), deviceModelService, radioChannelInfoProvider,
                    modelInfo, wallModel, referenceCoordinateSystem, wallMaterialAttenuationMap, predictionSetup, Optional.empty(),
                    normalizationFunctionSet, deviceModelService.getReceiverHeightM(), rsp);

        }
        // Called with an empty Optional for measured and predicted targets alike, before any slot
        // is read.
        visualizationSlotValueProvider.a(Optional.empty());

        java.util.Map<Integer, uB<QuantityID>> result = new HashMap<>();

        LOG.info(slots.a_3().size() + " slots");
        Counter notEmptyVals = new Counter();
        slots.a_3().forEach(mp -> {

            // One entry is stored for every slot, whatever the returned value holds; the counter
            // counts slots for which `a()` returns true.
            uB<QuantityID> channelSignals = visualizationSlotValueProvider.a(mp, quantityType);
            if (channelSignals.a()) {
                notEmptyVals.update(1);
            }
            result.put(mp.getID(), channelSignals);

        });
        LOG.info("Empty slots:" + notEmptyVals.getValue());
        jB.a(false);
        if (dataAnalysisTarget.isRaw()) {
            System.setProperty("predictionSmoothingDisabled", Boolean.FALSE.toString());
        }

        if (dataAnalysisTarget.disableAPMultiRadioHeightOptimization()) {
            System.setProperty("apMultiRadioHeightOptimizationDisabled", Boolean.FALSE.toString());
        }

        return result;
    }

    // The proxy replaces only the survey group associations. Each survey track of the given device
    // is tied to the group id found by the loop below, and tracks of other devices get no
    // association.
    private ModelService selectSurveysToLoad(ModelService modelService, String deviceMac) {
        if ("all".equalsIgnoreCase(deviceMac)) {
            LOG.info("selected track ids as defined in the model");
            return modelService;
        }
        return new ModelServiceProxy(modelService) {
            public Iterator<SurveyGroupAssociation> allSurveyGroupAssociations() {
                return surveyGroupAssociations.iterator();
            }

            // This field must stay above the initializer block, because Java runs field
            // initializers and instance blocks in textual order; below the block, the list would
            // still be null while the block fills it.
            private List<SurveyGroupAssociation> surveyGroupAssociations = new ArrayList<>();

            {
                long trainGroupId = -1;
                long testGroupId = -1;

                // The loop stops at the first training group; the first test group seen before it
                // is also recorded. An id stays -1 when no such group is found.
                for (SurveyGroup grp : Elements.of(super.allSurveyGroups())) {
                    if (grp.isTrainData()) {
                        trainGroupId = grp.getId();
                        break;
                    }
                    if (grp.isTestData() && testGroupId < 0) {
                        testGroupId = grp.getId();
                        continue;
                    }
                }

                // The registry reads the unwrapped model service, so it sees every survey, not
                // just the selected ones.
                SurveyModelService surveyModelService = new SurveyModelRegistry();
                surveyModelService.initialize(modelService);

                Set<UUID> selectedTrackIds0 = new HashSet<>();
                for (SurveyModel surveyModel : Elements.of(surveyModelService.surveyIterator())) {
                    String modelDeviceMac = surveyModel.getDeviceMac();
                    // The MAC comparison is exact and case-sensitive, unlike the "all" check
                    // above.
                    if (modelDeviceMac.equals(deviceMac)) {
                        selectedTrackIds0.add(surveyModel.getSurveyTrackId());
                    }
                }
                LOG.info("selectedTrackIds:" + Arrays.toString(selectedTrackIds0.toArray()));

                // Each selected track is tied to the training group id, which stays -1 if the
                // model has no training group.
                for (UUID trakId : selectedTrackIds0) {
                    if (selectedTrackIds0.contains(trakId)) { // for later trains
                        SurveyGroupAssociation association = new SurveyGroupAssociation(trakId, trainGroupId);
                        surveyGroupAssociations.add(association);
                    } else {
                        // survay not selected
                        SurveyGroupAssociation association = new SurveyGroupAssociation(trakId, testGroupId);
                        surveyGroupAssociations.add(association);
                    }
                }
            }

        };
    }

    // Maps the domain to a model service through a filter built for the active map, then wraps the
    // result in a minimal filter and a floor-based service. The argument enables predictions in
    // the mapper.
    private FloorBasedModelService getModelService(boolean usePredictionsInVisualization) throws InitializationException {

        GranularityPolicy measurementGranularityPolicy = customGranularity();
        LOG.info("Fill distance:" + measurementGranularityPolicy.getGlobalFillDistanceSetting().getFillDistanceM() + "m");

        // Passed as the `forward` argument of `mapper.map`.
        boolean forward = false;

        DomainToModelIdMapper domainToModelIdMapper = new DomainToModelIdMapper();
        MapFilter filter = createActiveMapFilter(domainToModelIdMapper);
        DomainToModelServiceMapper mapper = DomainToModelServiceMapper.createMapFilteringModelServiceMapper( //
                new IdentityConversionFunctionProvider(),
                usePredictionsInVisualization ? VisualizationViewAsType.NORMAL : VisualizationViewAsType.NORMAL,
                RadioTechnologyUUIDDataProviderUtil.createWifi(domain),
                RadioTechnologyUUIDDataProviderUtil.createBle(domain),
                RadioTechnologySpecificationCapsule.selectAllAccessPointMeasurements(),
                measurementGranularityPolicy, Collections.emptyMap(),
                usePredictionsInVisualization, filter, 1.0, PropagationService.NO_PREDICTION_NORMALIZATION, domainToModelIdMapper,
                ExtrapolationModeEnumType.RAW);

        ModelService mappedModelService = mapper.map(domain, forward, binaryStore);

        MinimalFilteredModelService extraFilterService = new MinimalFilteredModelService(mappedModelService);

        return new FloorBasedModelService(extraFilterService, false);
    }

    // The filter targets the active map and receives every other map of the same building
    // separately, without the active map among them.
    private MapFilter createActiveMapFilter(DomainToModelIdMapper domainToModelIdMapper) {
        Map targetMap = activeMap;
        Building building = domain.getBuildingRepository().buildingForMap(targetMap);
        Set<Map> buildingMaps = new HashSet<>(building.getAllMaps());

        // all other maps of the building besides the active one
        Set<Map> otherMaps = new HashSet<>(buildingMaps);
        otherMaps.remove(targetMap);
        MapFilter filter = new SiteSurveyMapFilter(domainToModelIdMapper, targetMap, otherMaps);
        return filter;
    }

    // Uses the default fill distance together with the `DETAILED` visualization mode.
    private GranularityPolicy customGranularity() {
        return new GranularityPolicy() {
            @Override
            public FillDistanceSetting getGlobalFillDistanceSetting() {
                return FillDistanceSetting.DEFAULT;
            }

            public VisualizationModeEnum getVisualizationMode() {
                return VisualizationModeEnum.DETAILED;
            }

        };
    }

    // The getters below implement `dV`; apart from this constant, each returns state set by the
    // latest `process` call and is null before one.
    @Override
    public dR getEngineVisualizationSwitchController() {
        return dR.a;
    }

    @Override
    public dF getDataHandlingParameterProvider() {
        return dataHandlingParameterProvider;
    }

    @Override
    public ValueStorageType getNumericModelsValueStorageType() {
        return valueStorageType;
    }

    @Override
    public aw getSlotValueProvider() {
        return visualizationSlotValueProvider;
    }

    // In the cross-type mapper both conversion methods return null for an unpaired QID, and
    // `analyzeSlot` logs and skips such QIDs. Name lookups return null for a QID with no WLAN
    // radio.
    public interface QuantityIdMapper {

        public boolean isReferenceQuantity(QuantityID quantityId);

        public boolean isTestQuantity(QuantityID quantityId);

        public QuantityID referenceToTest(QuantityID quantityId);

        public QuantityID testToReference(QuantityID quantityId);

        public String getNameRadioQid(QuantityID qid);
    }

}
