/*
 * Writes debug dumps that set surveyed Wi-Fi signal measurements beside simulated values, and
 * compare reference signals against test signals per metric. The static create returns an instance
 * only when a PrintStreamPool is given, so a caller that passes an empty Optional gets no output
 * at all. initialize must run first: it builds lookup maps between logical and physical signal
 * source ids, MAC addresses, lowest rates and frequency bands from the model service's access
 * point properties. It then places simulated transmitters for access points on one map whose notes
 * name surveyed MAC addresses. debugOutSignals writes one row per usable training measurement, and
 * setScanningDevice opens the per-metric streams that plotSignals then fills.
 */
package com.sellenia.survey.signal.analysis;

import com.sellenia.accesspoint.WallModel;
import com.sellenia.accesspoint.WallModelFactory;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.log.Log;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.math.radio.threed.Antenna3D;
import com.sellenia.modelservice.AntennaType;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.ScanningDevice;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.positioning.analysis.DefaultModelServiceInfo;
import com.sellenia.positioning.model.IdentifiableMapPoint;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.model.projection.CoordinateSystem3DModel;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.positioning.model.survey.SurveyRouteBrowser;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointNote;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.project.modelservice.AntennaTypeMapper;
import com.sellenia.tracking.SurveyModelRegistry;
import com.sellenia.util.collections.DiverseObjectPair;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.helper.SupportedRatesInformationElementHelper;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.x.ec;
import com.sellenia.x.jB;
import com.sellenia.x.tP;
import com.sellenia.x.SlotQuantityValue;
import com.sellenia.x.uB;
import com.sellenia.x.vD;
import com.sellenia.x.vE;
import com.sellenia.x.vw;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

// for debugging purposes
public class EsxSurveyDataCorrelationAnalyzerDebugUtil {
    
    private static final Log LOG = Log.get(EsxSurveyDataCorrelationAnalyzerImp.class);
    static final double NA_VALUE = -100; // dBm
    static final double SIGNAL_MIN_VALUE = -100.0;
    static final double SIGNAL_MAX_VALUE = 0.0;
    /**
     * Column names written as the first line of signals-all only; rows are joined by position, so
     * this order must match the values array built in debugOutSignals.
     */
    static final String[] DEBUG_OUTPUT_HEADERS = new String[] { 
            "MEASUREMENT_TIME", "PHYSICAL_ID", "PHYSICAL_MAC_ADDRESS", "LOGICAL_ID", "LOGICAL_MAC_ADDRESS", "RSSI", "SIMULATED_RSSI",
            "SCAN_ID", "SCAN_TIME", "REL_TIME", "SCAN_START_TIME", "SCAN_END_TIME", 
            "CHANNEL", "NOISE", "SCANNING_DEVICE_ID", "X", "Y", "MAP_ID",
            "PX", "PY", "SLOT_ID", "TRACK_ID", 
            "LOWEST_RATE", "SURVEY_NAME", "IS_PRIMARY", "IS_SECONDARY" 
        };
    
    /**
     * Every output stream comes from this pool; the name passed to getOutput picks the target.
     */
    private final PrintStreamPool pool;
    /**
     * Assigned in initialize, so it is null until initialize has run; both addSimulatedRadios and
     * debugOutSignals call it.
     */
    private vw signalEstimator;
    /**
     * Lowest normal supported rate per logical signal source id, or 0.0 when none is listed;
     * written to the LOWEST_RATE column.
     */
    private Map<UUID, Double> lssid2LowestRateMap;
    /**
     * Band of the first properties entry seen per MAC; initialize checks note MACs against its
     * keys.
     */
    private Map<MACAddress, FrequencyBand> mac2FrequencyBandMap;
    private FloorBasedModelService modelService;
    private CoordinateSystemManager coordSysMgr;
    /**
     * One inner map per known band, keyed by physical signal source id; an entry here is what
     * makes debugOutSignals fill SIMULATED_RSSI instead of leaving 0.
     */
    private Map<FrequencyBand, Map<UUID, vD>> transmitters;
    /**
     * Built from properties with first-seen-wins per MAC; the value is null when that MAC's
     * logical source has no association.
     */
    private Map<MACAddress, UUID> mac2PssidMap;
    private Map<UUID, MACAddress> pssid2MacMap;
    /**
     * Logical to physical id from IEEE 802.11 associations; the other pssid maps are derived from
     * it, so it is built before them.
     */
    private Map<UUID, UUID> lssid2PssidMap;
    private Map<UUID, MACAddress> lssid2MacMap;
    /**
     * Per-metric streams replaced on each setScanningDevice call; plotSignals reads them, so
     * setScanningDevice has to be called before it.
     */
    private Map<DATA_ANALYSIS_METRIC, PrintStream> signalsOutMap;
    private Map<DATA_ANALYSIS_METRIC, PrintStream> missingTestSignalsOutMap;
    private Map<DATA_ANALYSIS_METRIC, PrintStream> missingRefSignalsOutMap;

    /**
     * Returns an empty Optional when no pool is given, so debug output stays off without any null
     * checks in callers.
     */
    public static Optional<EsxSurveyDataCorrelationAnalyzerDebugUtil> create(Optional<PrintStreamPool> poolWrapper) {
        if(poolWrapper.isPresent()) {
            return Optional.of(new EsxSurveyDataCorrelationAnalyzerDebugUtil(poolWrapper.get()));
        }
        return Optional.empty();
    }

    private EsxSurveyDataCorrelationAnalyzerDebugUtil(PrintStreamPool pool) {
        this.pool = pool;
    }
    
    /**
     * Map construction order matters: lssid2PssidMap feeds mac2PssidMap and pssid2MacMap, and
     * mac2FrequencyBandMap must exist before the note loop below checks MACs against it.
     */
    void initialize(SiteSurveyDomain domain, FloorBasedModelService modelService, com.sellenia.survey.model.map.Map map) {
        this.modelService = modelService;
        
        this.lssid2MacMap = createLssid2MacMap(modelService);
        this.lssid2PssidMap = createLssid2PssidMap(modelService);
        this.mac2PssidMap = createMac2PssidMap(modelService, lssid2PssidMap);
        this.pssid2MacMap = createPssid2MacMap(modelService, lssid2PssidMap);
        this.lssid2LowestRateMap = createLssid2LowestRateMap(modelService);
        this.mac2FrequencyBandMap = createMac2FrequencyBandMap(modelService);
        
        DefaultModelServiceInfo modelServiceInfo = new DefaultModelServiceInfo(modelService);
        WallModel estimatorInput = new WallModelFactory().create(
                modelService, modelService, modelServiceInfo);
        this.coordSysMgr = modelService.getCoordinateSystemManager();
        // coordSysMgr is assigned first because it is both passed here and used later by
        // addSimulatedRadios.
        this.signalEstimator = new vw(20.0, estimatorInput, coordSysMgr);
        
        // simulated radios:

        List<AccessPoint> aps = domain.getAccessPointRepository().accessPoints()
                .filter(ap ->  ap.hasSimulatedRadios() && ap.getPosition().getMap().equals(map))
                .collect(Collectors.toList());
        
        // Fresh transmitter maps on each initialize, so a second call drops transmitters from an
        // earlier map.
        this.transmitters = new HashMap<>();
        // Pre-filling every known band means later get(band) lookups for a known band return an
        // empty map rather than null.
        FrequencyBand.KNOWN_VALUES.forEach(band -> transmitters.put(band, new HashMap<>()));

        // Model id for the chosen map, created if absent; used for floor point conversion and for
        // the antenna's map-to-world angle offset.
        long modelMapId = modelService.getDomainToModelIdMapper().getOrCreateModelId(
                map.getId().toUuid());
        
        aps.forEach(ap -> {
            AccessPointNote note = ap.getAccessPointNote();
            // An access point without notes contributes no transmitters.
            if(!note.containsNotes()) {
                return;
            }
            
            Map<FrequencyBand, MACAddress> macsForBands = new HashMap<>();
            // Each note text is read as a MAC and filed under that MAC's band; a later note for
            // the same band replaces an earlier one, e.g. two 5 GHz MACs keep only the second.
            for(Note n: note.getNotes()) {
                MACAddress mac = null;
                try {
                    // Unparseable note text is reported on stderr and skipped rather than failing
                    // the whole initialization.
                    mac = MACAddress.parse(n.getText());
                } catch(IllegalArgumentException ex) {
                    System.err.println(String.format("MAC address not recognized: %s", n.getText()));
                    continue;
                }
                // The MAC must occur in the survey's access point properties, otherwise its band
                // is unknown and the note is skipped.
                if(!mac2FrequencyBandMap.containsKey(mac)) {
                    LOG.error("MAC address parsed from note (%s) has not been found in surveys. "
                            + "Make sure the address is spelled correctly.", mac);
                    continue;
                }
                macsForBands.put(mac2FrequencyBandMap.get(mac), mac);
            }
            addSimulatedRadios(modelMapId, ap, macsForBands);
        });

    }
    
    /**
     * For each simulated Wi-Fi radio, takes the noted MAC for the radio's band, turns it into a
     * physical id, and stores the value from signalEstimator under that band and id; a second
     * radio with the same band and id overwrites the first.
     */
    private void addSimulatedRadios(
            long modelMapId, AccessPoint ap,
            Map<FrequencyBand, MACAddress> macsForBands) {
        for(SimulatedWifiRadio rs: ap.getSimulatedWifiRadios()) {
            FrequencyBand frequencyBand = rs.calculateFrequencyBandForRadio();
            // Radios whose band had no noted MAC produce no transmitter.
            if(!macsForBands.containsKey(frequencyBand)) {
                // no MAC address noted for this band, skipping ...
                continue;
            }
            MACAddress mac = macsForBands.get(frequencyBand); 
            UUID pssid = mac2PssidMap.get(mac);
            // The access point's map coordinates are converted to a floor point; its floor id and
            // its x and y are passed on separately.
            FloorPoint floorPosition = coordSysMgr.getFloorPoint(modelMapId, 
                    ap.getPosition().getPoint().getX(), 
                    ap.getPosition().getPoint().getY(), 
                    1.0);
            Point2D floorPosition2D = new Point2D(floorPosition.getX(), floorPosition.getY());
            Antenna3D originalAntenna = getAntenna(
                    rs, modelMapId, 
                    modelService.getDomainToModelIdMapper(), 
                    coordSysMgr);
            
            // Units differ between arguments, as marked; the frequency is the centre frequency in
            // MHz of the radio's channel.
            vD simulated = signalEstimator.a(
                    floorPosition.getFloorId(), 
                    floorPosition2D, 
                    rs.getAntennaHeight().toMetres(), // NB: here in metres
                    originalAntenna, 
                    rs.getTransmitPower().getValue(),  // NB: here in dBm 
                    Frequency.megaHertz(
                            new NextGenerationRadioChannel(rs.getChannel()).getCenterFrequencyMHz()));
            transmitters.get(frequencyBand).put(pssid, simulated); 
        }
    }
    
    /**
     * Returns Antenna3D.NULL when no model antenna type maps from the radio; otherwise the antenna
     * is rotated by azimuth and tilt derived from the radio's settings.
     */
    private Antenna3D getAntenna(
            SimulatedRadio radio, long modelMapId, 
            DomainToModelIdMapper mapper, CoordinateSystemManager coordSysMgr) {
        AntennaType originalAntennaType = 
                AntennaTypeMapper.createModelserviceAntennaType(mapper, radio.getAntennaType());
        Antenna3D originalAntenna = Antenna3D.NULL;
        if(originalAntennaType != null) {
            originalAntenna = jB.a(originalAntennaType);
            double azimuthAngleOffsetDeg = coordSysMgr.getMapToWorldAngleOffsetRadians(modelMapId);
            // The UI direction is turned into a world azimuth using the map's angle offset read
            // just above.
            double azimuth = CoordinateSystem3DModel.fromUiToWorldAzimuthDegrees(radio.getAntennaDirection(),
                    azimuthAngleOffsetDeg);
            // Total tilt is the radio's own tilt plus the antenna type's default, e.g. 10 plus a
            // default of 5 gives 15 degrees.
            double tilt = radio.getAntennaTilt() + radio.getAntennaType().getDefaultTiltAngle().toDegreeValue();
            originalAntenna.setAzimuthRotationAngleInDegrees(azimuth);
            originalAntenna.setElevationTiltAngleInDegrees(tilt);
        }
        return originalAntenna;
    }
    

    /**
     * Builds one route browser per survey track, writes the header, then for each present scanning
     * device writes a tab-separated row to its own stream and the same row comma-separated to the
     * shared signals-all stream.
     */
    public void debugOutSignals(FloorBasedModelService modelService, ec locator, List<Optional<ScanningDevice>> scanningDevices) {
        SurveyModelService surveys = new SurveyModelRegistry();
        surveys.initialize(modelService);
        Iterator<SurveyModel> itSurveys = surveys.surveyIterator();
        HashMap<UUID, SurveyRouteBrowser> surveyBrowserByTrackId = new HashMap<>();
        
        // The estimator context is fetched once and reused for every sample below.
        vE signalEstimatorContext = signalEstimator.a();
        while(itSurveys.hasNext()) {
            SurveyModel survey = itSurveys.next();
            // Browsers are keyed by survey track id so each measurement finds the route it was
            // recorded on.
            surveyBrowserByTrackId.put(survey.getSurveyTrackId(), survey.getRoute().createBrowser());
        }
        final tP locatorContext = locator.a();

        // signals-all is shared across devices and is the only stream that gets a header line.
        PrintStream outAll = pool.getOutput("signals-all", "csv");
        outAll.println(Arrays.stream(DEBUG_OUTPUT_HEADERS).collect(Collectors.joining(",")));
        
        for(Optional<ScanningDevice> scanningDeviceWrapper: scanningDevices) {
            // Absent devices are skipped and get no output stream.
            if(!scanningDeviceWrapper.isPresent()) {
                continue;
            }
            String macAddress = scanningDeviceWrapper.get().getMac();
            // Scannings are keyed by track id and scanning index so each measurement can find the
            // scan it belongs to.
            final Map<DiverseObjectPair<UUID, Integer>, Scanning> scanningsMap = getScanningsFor(modelService, macAddress);

            PrintStream out = pool.getOutput("signals-"+TextUtil.makeValidFilename(StatisticsWorkspace.mac(scanningDeviceWrapper)));
            getSignalStrenghtMeasurementsFor(modelService, StatisticsWorkspace.mac(scanningDeviceWrapper))
            .forEach(ssm -> {
                SurveyRouteBrowser browser = surveyBrowserByTrackId.get(ssm.getSurveyTrackId());
                // The browser is moved to the measurement's timestamp; a null map point at that
                // time drops the sample.
                browser.moveTo(ssm.getTimestamp().getTime());
                MapPoint measurementMapPoint = browser.getCurrentMapPoint();
                if(measurementMapPoint == null) {
                    return;
                }
                // The point is re-derived through the coordinate system manager at height 0; its x
                // and y go to the PX and PY columns while the raw route point fills X and Y.
                MapPoint attuneInput = modelService.getCoordinateSystemManager().getMapPoint(
                        measurementMapPoint.getX(), measurementMapPoint.getY(), 0, measurementMapPoint.getMapId());

                long testMapId = measurementMapPoint.getMapId();
                
                final double x, y, rx, ry;
                // Samples whose map id is negative write no row.
                if(testMapId >= 0) {
                    // Neighbour attune the location. If fails, ignore sample
                    IdentifiableMapPoint citesInput = locator.a(measurementMapPoint, locatorContext);
                    if (citesInput == null) {
                        return;
                    }
                    rx = attuneInput.getX();
                    ry = attuneInput.getY();
                    x = measurementMapPoint.getX();
                    y = measurementMapPoint.getY();

                    // Map signal strengths from survey using signal source id's.
                    UUID lssid = ssm.getLogicalSignalSourceId();
                    // The chain logical id to physical id to MAC gives the physical MAC, while
                    // lssidMac is the MAC recorded for the logical source itself.
                    UUID pssid = lssid2PssidMap.get(lssid);
                    MACAddress mac = pssid2MacMap.get(pssid);
                    MACAddress lssidMac = lssid2MacMap.get(lssid);
                    final Scanning scanning = scanningsMap.get(new DiverseObjectPair<>(ssm.getSurveyTrackId(), ssm.getScanningIndex()));
                    final long scanTime = scanning.getTime();
                    // Offset of the measurement within its scan, e.g. a measurement at 1500 ms in
                    // a scan timed at 1200 ms gives 300.
                    final long relTime = ssm.getTimestamp().getTime()-scanTime;
                    SurveyModel survey = surveys.getSurveyBySurveyTrackId(ssm.getSurveyTrackId());
                    // The band comes from the measured scan channel, so only transmitters placed
                    // for that band are considered.
                    FrequencyBand frequencyBand = FrequencyBand.forChannel(Channel.fromNumber(ssm.getScanChannel()));
                    Point2D testMapPoint = measurementMapPoint.getPoint2D();
                    long trainMapId = testMapId;

                    // Stays 0 when no transmitter of that band exists for this physical id.
                    double simulatedRssi = 0;
                    if(transmitters.get(frequencyBand).containsKey(pssid)) {
                        simulatedRssi = signalEstimator.a(
                            trainMapId, 
                            testMapPoint, 
                            modelService.getReceiverHeightM(), 
                            transmitters.get(frequencyBand).get(pssid),
                            signalEstimatorContext);
                    }
                    // Values follow DEBUG_OUTPUT_HEADERS in order; the scanning device column
                    // holds the device MAC as a long.
                    String[] values = new String[] {
                            ""+ssm.getTimestamp().getTime(), ""+pssid, mac.toString(), ""+lssid, lssidMac.toString(), ""+ssm.getSignalStrength(), ""+simulatedRssi,
                            ""+ssm.getScanningIndex(), ""+scanTime, ""+relTime, ""+scanning.getStartTime(), ""+scanning.getEndTime(), 
                            ""+ssm.getScanChannel(), ""+ssm.getNoise(), ""+MACAddress.parse(StatisticsWorkspace.mac(scanningDeviceWrapper)).toLong(), 
                            ""+x, ""+y, ""+testMapId,""+rx, ""+ry, ""+citesInput.getID(), 
                            ""+ssm.getSurveyTrackId(), ""+lssid2LowestRateMap.get(lssid), survey.getName(),
                            ""+survey.isTrainingData(), ""+survey.isTestData()
                          };
                    // The same values go to both streams, tab-joined for the device stream and
                    // comma-joined for signals-all.
                    out.println(Arrays.stream(values).collect(Collectors.joining("\t")));
                    outAll.println(Arrays.stream(values).collect(Collectors.joining(",")));
                }
            });
        }
    }
    
    /**
     * Collects every Wi-Fi measurement whose survey track is selected for the given device MAC
     * into a list and streams it.
     */
    private Stream<SignalStrengthMeasurement> getSignalStrenghtMeasurementsFor(ModelService modelService, String macAddress) {
        
        Iterator<SignalStrengthMeasurement> itWifiSignalStrengthMeasurements = modelService.collectAllWifiSignalStrengthMeasurements();

        Set<UUID> selectedTrackIds = getSelectedTrackIdsFor(modelService, macAddress);
        List<SignalStrengthMeasurement> data = new ArrayList<>();
        while(itWifiSignalStrengthMeasurements.hasNext()) {
            SignalStrengthMeasurement ssm = itWifiSignalStrengthMeasurements.next();
            if(selectedTrackIds.contains(ssm.getSurveyTrackId())) {
                data.add(ssm);
            }
        }
        return data.stream();
    }
    
    /**
     * Maps each selected scanning by its track id and scanning index; a later scanning with the
     * same pair replaces the earlier one.
     */
    private Map<DiverseObjectPair<UUID, Integer>, Scanning> getScanningsFor(ModelService modelService, String macAddress) {
        
        Iterator<Scanning> itScannings = modelService.collectAllWifiScannings();
        Set<UUID> selectedTrackIds = getSelectedTrackIdsFor(modelService, macAddress);
        Map<DiverseObjectPair<UUID, Integer>, Scanning> map = new HashMap<>();
        while(itScannings.hasNext()) {
            Scanning ss = itScannings.next();
            if(selectedTrackIds.contains(ss.getSurveyTrackId())) {
                map.put(new DiverseObjectPair<>(ss.getSurveyTrackId(), ss.getScanningIndex()), ss);
            }
        }
        return map;
    }
    
    /**
     * Selects the track ids of training surveys whose device MAC equals the given string exactly
     * or is "all" in any letter case; e.g. a training survey with "ALL" is selected for every
     * device. A new registry is initialized on every call.
     */
    private Set<UUID> getSelectedTrackIdsFor(ModelService modelService, String macAddress) {
        SurveyModelService surveys = new SurveyModelRegistry();
        surveys.initialize(modelService);
        Set<UUID> selectedTrackIds = new HashSet<>();
        for(SurveyModel survey: Elements.of(surveys.surveyIterator())) {
            String deviceMac = survey.getDeviceMac();
            if(!survey.isTrainingData() || (!deviceMac.equals(macAddress) && !"all".equalsIgnoreCase(deviceMac))) {
                continue;
            }
            selectedTrackIds.add(survey.getSurveyTrackId());
        }
        // The selected set is printed to stderr on each call.
        System.err.println("selectedTrackIds:"+Arrays.toString(selectedTrackIds.toArray()));
        return selectedTrackIds;
    }
    

    /**
     * Keeps the first properties entry per logical id; the lowest rate is the first element of the
     * sorted normal rates, e.g. {6.0, 9.0, 12.0} gives 6.0, and an empty set gives 0.0.
     */
    private Map<UUID, Double> createLssid2LowestRateMap(ModelService modelService) {
        Map<UUID, Double> rateMap = new HashMap<>();
        Iterator<WlanAccessPointProperties> itProps = modelService.allWlanAccessPointProperties();
        while(itProps.hasNext()) {
            WlanAccessPointProperties props = itProps.next();
            UUID lssid = props.getLogicalSignalSourceId();
            if(!rateMap.containsKey(lssid)) {
                WlanBand wlanBand = props.getWlanBand();
                Channel channel = Channel.fromNumber(props.getAccessPointChannel());
                FrequencyBand frequencyBand = FrequencyBand.forChannel(channel);
                InformationElementLookup ies = props.getInformationElementLookup();
                Set<Double> basicRates = new TreeSet<>();
                Set<Double> normalRates = new TreeSet<>();
                SupportedRatesInformationElementHelper.listAllSupportedRates(
                        wlanBand, frequencyBand, ies, basicRates, normalRates);
                rateMap.put(lssid, normalRates.isEmpty() ? 0.0 : ((TreeSet<Double>)normalRates).first());
            }
        }
        return rateMap;
    }

    /**
     * Band per MAC, taken from the next generation radio channel of the first properties entry
     * that carries that MAC.
     */
    private Map<MACAddress, FrequencyBand> createMac2FrequencyBandMap(ModelService modelService) {
        Map<MACAddress, FrequencyBand> frequencyMap = new HashMap<>();
        Iterator<WlanAccessPointProperties> itProps = modelService.allWlanAccessPointProperties();
        while(itProps.hasNext()) {
            WlanAccessPointProperties props = itProps.next();
            MACAddress mac = MACAddress.parse(props.getMacAddress());
            if(!frequencyMap.containsKey(mac)) {
                frequencyMap.put(mac, props.getNextGenerationRadioChannel().getFrequencyBand());
            }
        }
        return frequencyMap;
    }

    /**
     * The physical id is looked up through the logical id, so it is null when that logical source
     * has no association.
     */
    private Map<MACAddress, UUID> createMac2PssidMap(ModelService modelService, Map<UUID, UUID> lssid2Pssid) {
        Map<MACAddress, UUID> pssidMap = new HashMap<>();
        Iterator<WlanAccessPointProperties> itProps = modelService.allWlanAccessPointProperties();
        while(itProps.hasNext()) {
            WlanAccessPointProperties props = itProps.next();
            UUID lssid = props.getLogicalSignalSourceId();
            UUID pssid = lssid2Pssid.get(lssid);
            MACAddress mac = MACAddress.parse(props.getMacAddress());
            if(!pssidMap.containsKey(mac)) {
                pssidMap.put(mac, pssid);
            }
        }
        return pssidMap;
    }

    /**
     * First properties entry per logical id decides its MAC.
     */
    private Map<UUID, MACAddress> createLssid2MacMap(ModelService modelService) {
        Map<UUID, MACAddress> macMap = new HashMap<>();
        Iterator<WlanAccessPointProperties> itProps = modelService.allWlanAccessPointProperties();
        while(itProps.hasNext()) {
            WlanAccessPointProperties props = itProps.next();
            UUID lssid = props.getLogicalSignalSourceId();
            if(!macMap.containsKey(lssid)) {
                macMap.put(lssid, MACAddress.parse(props.getMacAddress()));
            }
        }
        return macMap;
    }

    /**
     * When several logical sources share one physical id, the MAC of the first properties entry
     * reaching that id is kept.
     */
    private Map<UUID, MACAddress> createPssid2MacMap(ModelService modelService, Map<UUID, UUID> lssid2Pssid) {
        Map<UUID, MACAddress> pssidMap = new HashMap<>();
        Iterator<WlanAccessPointProperties> itProps = modelService.allWlanAccessPointProperties();
        while(itProps.hasNext()) {
            WlanAccessPointProperties props = itProps.next();
            UUID lssid = props.getLogicalSignalSourceId();
            UUID pssid = lssid2Pssid.get(lssid);
            if(!pssidMap.containsKey(pssid)) {
                pssidMap.put(pssid, MACAddress.parse(props.getMacAddress()));
            }
        }
        return pssidMap;
    }

    /**
     * Only IEEE 802.11 associations are read; a later association for the same logical id
     * overwrites the earlier one.
     */
    private Map<UUID, UUID> createLssid2PssidMap(ModelService modelService) {
        Map<UUID, UUID> pssidMap = new HashMap<>();
        Iterator<SignalSourceAssociation> itAssocs = modelService.allSignalSourceAssociations(RadioTechnology.IEEE802_11);
        while(itAssocs.hasNext()) {
            SignalSourceAssociation assoc = itAssocs.next();
            pssidMap.put(assoc.getLogicalSignalSourceId(), assoc.getPhysicalSignalSourceId());
        }
        return pssidMap;
    }
    
    /**
     * Opens three streams per metric, named with the device MAC made filename-safe, e.g.
     * signals-<mac>-<metric>, or signals-<metric> when no device is given.
     */
    public void setScanningDevice(Optional<ScanningDevice> scanningDevice) {
        this.signalsOutMap = new HashMap<>();
        this.missingRefSignalsOutMap = new HashMap<>();
        this.missingTestSignalsOutMap = new HashMap<>();
        String macAddress = scanningDevice.isPresent() ? "-"+TextUtil.makeValidFilename(scanningDevice.get().getMac()) : "";
        for(DATA_ANALYSIS_METRIC metric: DATA_ANALYSIS_METRIC.values()) {
            PrintStream printStream = pool.getOutput("signals"+macAddress+"-"+metric);
            signalsOutMap.put(metric, printStream);
            PrintStream missingRefPrintStream = pool.getOutput("missing-ref-signals"+macAddress+"-"+metric);
            missingRefSignalsOutMap.put(metric, missingRefPrintStream);
            PrintStream missingTestPrintStream = pool.getOutput("missing-test-signals"+macAddress+"-"+metric);
            missingTestSignalsOutMap.put(metric, missingTestPrintStream);
        }
    }
    
    /**
     * Gathers both signal sets into maps keyed by QuantityID, with a later value for the same id
     * replacing the earlier one, then for each metric writes matched, missing-test and missing-ref
     * rows for the given point.
     */
    public void plotSignals(IdentifiableMapPoint attunedMapPoint,
            uB<QuantityID> referenceSignalIt, uB<QuantityID> testSignalIt, 
            QuantityService quantityService, EsxSurveyDataCorrelationAnalyzerImp.QuantityIdMapper qidMapper, 
            Map<QuantityID, Integer> channelMap) {
        
        Map<QuantityID, SlotQuantityValue> refSignalMap = new HashMap<>();
        referenceSignalIt.a((Consumer<SlotQuantityValue>) refSignal -> {
            refSignalMap.put((QuantityID) refSignal.a(), refSignal);
        });
        Map<QuantityID, SlotQuantityValue> testSignalMap = new HashMap<>();
        testSignalIt.a((Consumer<SlotQuantityValue>) testSignal -> {
            testSignalMap.put((QuantityID) testSignal.a(), testSignal);
        });
        for(DATA_ANALYSIS_METRIC metric: DATA_ANALYSIS_METRIC.values()) {
            PrintStream signalsOut = signalsOutMap.get(metric);
            PrintStream missingRefSignalsOut = missingRefSignalsOutMap.get(metric);
            PrintStream missingTestSignalsOut = missingTestSignalsOutMap.get(metric);
            for(Map.Entry<QuantityID, SlotQuantityValue> refEntry: refSignalMap.entrySet()) {
                QuantityID refQid = refEntry.getKey();
                // Channel falls back to 0 when the id is missing from channelMap.
                int channel = channelMap.containsKey(refQid) ? channelMap.get(refQid) : 0; 
                Double refSignal = EsxSurveyDataCorrelationAnalyzerImp.getUncheckedValue(refEntry.getValue(), metric);
                // The reference id is mapped to its test id, and the pair is matched by key
                // lookup.
                QuantityID testQid = qidMapper.referenceToTest(refQid);
                int testChannel = channelMap.containsKey(testQid) ? channelMap.get(testQid) : 0; 
                if(testSignalMap.containsKey(testQid)) {
                    Double testSignal = EsxSurveyDataCorrelationAnalyzerImp.getUncheckedValue(testSignalMap.get(testQid), metric);
                    // Error is test minus reference, e.g. reference -60 and test -65 give -5.
                    double error = testSignal - refSignal;
                    signalsOut.println(
                            attunedMapPoint.getPoint2D().getX()+"\t"+attunedMapPoint.getPoint2D().getY()+"\t"
                            +refSignal + "\t" + testSignal + "\t" + error + "\t"+channel+"\t"+testChannel);
                } else {
                    // With no test signal, the test column is NaN and the error column holds
                    // Integer.MIN_VALUE.
                    missingTestSignalsOut.println(
                            attunedMapPoint.getPoint2D().getX()+"\t"+attunedMapPoint.getPoint2D().getY()+"\t"
                            + refSignal + "\t" + "NaN" + "\t"+Integer.MIN_VALUE+"\t"+channel+"\t"+testChannel);
                }
            }
            // The second pass only writes test signals whose reference is absent; matched pairs
            // were already written by the first pass.
            for(Map.Entry<QuantityID, SlotQuantityValue> testEntry: testSignalMap.entrySet()) {
                QuantityID testQid = testEntry.getKey();
                QuantityID refQid = qidMapper.testToReference(testQid);
                // Test ids with no reference mapping are logged with their MAC and written
                // nowhere.
                if(refQid == null) {
                    LOG.warn("Could not find reference mapping for testQid:"+testQid+" "+
                            quantityService.getWlanSupport().getQuantityMac(testQid.getIdNumber()));
                    continue;
                }
                Double testSignal = EsxSurveyDataCorrelationAnalyzerImp.getUncheckedValue(testSignalMap.get(testQid), metric);
                if(!refSignalMap.containsKey(refQid)) {
                    int refChannel = channelMap.containsKey(refQid) ? channelMap.get(refQid) : 0; 
                    int testChannel = channelMap.containsKey(testQid) ? channelMap.get(testQid) : 0; 
                    // With no reference signal, the reference column is NaN and the error column
                    // holds Integer.MAX_VALUE.
                    missingRefSignalsOut.println(
                            attunedMapPoint.getPoint2D().getX()+"\t"+attunedMapPoint.getPoint2D().getY()+"\t"
                            + "NaN" + "\t" + testSignal + "\t"+Integer.MAX_VALUE+"\t"+refChannel+"\t"+testChannel);
                }
            }
        }
    }
}
