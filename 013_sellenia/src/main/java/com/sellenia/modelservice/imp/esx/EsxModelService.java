/*
 * Holds a whole radio model in memory: a loader fills it through the add and put methods, and
 * consumers read it back through the ModelService queries, mostly as iterators or streams over the
 * stored collections. Most data sits in plain lists, while survey, measurement and association
 * data is grouped in maps keyed by radio technology, survey track ID, survey route ID or map ID,
 * created on the first add for a key. Lookups for a key that was never added return an empty
 * iterator, stream or set rather than null. Receiver height, accuracy setting, slot sizing,
 * prediction normalization, ID mapper and extrapolation mode are fixed by the constructor. Several
 * region and projection queries throw UnsupportedOperationException, and rail, link, ping and
 * throughput queries always come back empty.
 */
package com.sellenia.modelservice.imp.esx;

import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.AntennaType;
import com.sellenia.modelservice.AttenuationArea;
import com.sellenia.modelservice.BleScanningDevice;
import com.sellenia.modelservice.BleSignalStrengthMeasurement;
import com.sellenia.modelservice.BluetoothDeviceProperties;
import com.sellenia.modelservice.Building;
import com.sellenia.modelservice.Context;
import com.sellenia.modelservice.ContextMeasurement;
import com.sellenia.modelservice.ContextRegion;
import com.sellenia.modelservice.ContextRelation;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.FloorMapAssociation;
import com.sellenia.modelservice.GlobalPositionMeasurement;
import com.sellenia.modelservice.GlobalProjection;
import com.sellenia.modelservice.HoleInFloor;
import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.ZoneLink;
import com.sellenia.modelservice.Rail;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapCircleRegion;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.modelservice.MapProjection;
import com.sellenia.modelservice.MapRegion;
import com.sellenia.modelservice.Material;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.Projection;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.modelservice.RailRegion;
import com.sellenia.modelservice.ReferencePoint;
import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.ScanningDevice;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.Survey;
import com.sellenia.modelservice.SurveyGroup;
import com.sellenia.modelservice.SurveyGroupAssociation;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.modelservice.TargetRegion;
import com.sellenia.modelservice.Wall;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.modelservice.Zone;
import com.sellenia.modelservice.ZoneRegion;
import com.sellenia.modelservice.imp.SurveyMeasurementServiceSubset;
import com.sellenia.modelservice.interferer.DetectedInterfererEvent;
import com.sellenia.modelservice.interferer.GenericInterferer;
import com.sellenia.modelservice.ping.AssociationInterval;
import com.sellenia.modelservice.ping.PingSession;
import com.sellenia.modelservice.spectrum.SpectrumMeasurementSessionInfo;
import com.sellenia.modelservice.spectrum.SpectrumSweep;
import com.sellenia.modelservice.throughput.ThroughputSession;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.VisualizationResolutionSetting;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Nothing is synchronized: the lists, maps and sets are plain ArrayList, HashMap and HashSet, so
 * loading and reading from different threads needs outside coordination. Returned iterators run
 * directly over the internal lists, so adding while a caller still iterates makes that iterator
 * fail with ConcurrentModificationException on its next step.
 */
public class EsxModelService implements ModelService {

    /**
     * Backs both allMaps and allOriginalMaps, so the two queries always yield the same maps in
     * insertion order.
     */
    private List<Map> maps = new ArrayList<>();
    private final DomainToModelIdMapper domainToModelIdMapper;

    /**
     * Surveys grouped by radio technology; a technology gets its list on its first addSurvey call.
     */
    private java.util.Map<RadioTechnology, List<Survey>>               surveysMap                             = new HashMap<>();
    /**
     * Wi-Fi measurements grouped by the survey track ID each measurement reports through
     * getSurveyTrackId.
     */
    private java.util.Map<UUID, List<SignalStrengthMeasurement>>       allWifiSignalStrengthMeasurementsMap   = new HashMap<>();
    /**
     * BLE measurements, grouped the same way as the Wi-Fi map but kept apart so the two queries
     * never mix technologies.
     */
    private java.util.Map<UUID, List<BleSignalStrengthMeasurement>>    allBleSignalStrengthMeasurementsMap    = new HashMap<>();
    /**
     * Scannings grouped by the survey track ID taken from each scanning at insertion time.
     */
    private java.util.Map<UUID, List<Scanning>>                        trackScanningsMap                      = new HashMap<>();
    private List<Zone>                                                 zones                                  = new ArrayList<>();
    /**
     * Raw image bytes per map ID, handed out by openImageAsStream.
     */
    private java.util.Map<Long, byte[]>                                imageDatas                             = new HashMap<>();
    /**
     * Kept free of duplicates by addMapPolygonRegion, which checks equals before adding.
     */
    private List<MapMultiPolygonRegion>                                mapPolygonRegions                      = new ArrayList<>();
    /**
     * Kept free of duplicates by addContext, which checks equals before adding.
     */
    private List<Context>                                              contexts                               = new ArrayList<>();
    private List<MapPositionMeasurement>                               mapPositionMeasurements                = new ArrayList<>();
    private List<ContextRelation>                                      contextRelations                       = new ArrayList<>();
    private List<ContextMeasurement>                                   contextMeasurements                    = new ArrayList<>();
    private List<SurveyGroup>                                          surveyGroups                           = new ArrayList<>();
    private List<SurveyGroupAssociation>                               surveyGroupAssociations                = new ArrayList<>();
    private List<ScanningDevice>                                       scanningDeviceList                     = new ArrayList<>();
    private List<BleScanningDevice>                                    bleScanningDeviceList                  = new ArrayList<>();
    private List<WlanAccessPointProperties>                            wlanAccessPointProperties              = new ArrayList<>();
    private List<PhysicalSignalSourcePosition>                         physicalSignalSourcePositions          = new ArrayList<>();
    private List<BluetoothDeviceProperties>                            bluetoothRadioProperties               = new ArrayList<>();
    private java.util.Map<RadioTechnology, List<SignalSourceAssociation>> signalSourceAssociationsMap          = new HashMap<>();
    private List<ReferencePoint>                                       referencePoints                        = new ArrayList<>();
    private List<MapProjection>                                        mapProjections                         = new ArrayList<>();
    private List<GlobalProjection>                                     globalProjections                      = new ArrayList<>();
    private List<Building>                                             buildings                              = new ArrayList<>();
    private List<Floor>                                                floors                                 = new ArrayList<>();
    private List<FloorMapAssociation>                                  floorMapAssociations                   = new ArrayList<>();
    /**
     * Per radio technology, the set of logical signal source IDs marked active; a set drops
     * repeated IDs.
     */
    private java.util.Map<RadioTechnology,Set<UUID>>                      activeLogicalSignalSourceIdSetMap      = new HashMap<>();
    private List<RadioProperties>                                      radioPropertiesList                    = new ArrayList<>();
    private List<Material>                                             materials                              = new ArrayList<>();
    private List<LinkPoint>                                            wallLinkPoints                         = new ArrayList<>();
    private List<Wall>                                                 walls                                  = new ArrayList<>();
    private List<AttenuationArea>                                      attenuationAreas                       = new ArrayList<>();
    private List<AntennaType>                                          antennaTypes                           = new ArrayList<>();
    private List<HoleInFloor>                                          holeInFloors                           = new ArrayList<>();
    private List<PhysicalSignalSourceAntennaProperties>                physicalSignalSourceAntennaProperties  = new ArrayList<>();
    /**
     * Two levels: radio technology, then survey track ID, then the set of logical signal source
     * IDs seen on that track.
     */
    private java.util.Map<RadioTechnology,java.util.Map<UUID,Set<UUID>>>  surveyTrackLSSIDsMapMap                = new HashMap<>();
    /**
     * Spectrum sweeps per survey route ID; a route with no entry reads as an empty iterator.
     */
    private java.util.Map<UUID,List<SpectrumSweep>>                    spectrumSweepsPerSurveyRouteMap        = new HashMap<>();
    private java.util.Map<UUID,List<DetectedInterfererEvent>>          detectedInterfererEventsPerSurveyRouteMap    = new HashMap<>();
    /**
     * A set, so an interferer equal to one already stored is dropped, and iteration order is not
     * the insertion order.
     */
    private Set<GenericInterferer>                                     interfererSet                                = new HashSet<>();


    /**
     * Receiver height in metres, exposed through getReceiverHeightM.
     */
    private final double                                               receiverHeightM;
    private RssiConversionFunctionSet                                  predictionNormalization;
    private final VisualizationResolutionSetting                       globalAccuracySettingM;
    /**
     * Protected so subclasses can reach the per-map slot sizing that getSlotSizeFor delegates to.
     */
    protected final MapSlotSizeProvider                                mapSlotSizeProvider;
	private final ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode;

    /**
     * Uses defaults: a receiver height of 1.0 m, the default resolution and fill distance
     * settings, no prediction normalization, a fresh ID mapper and hybrid extrapolation.
     */
    public EsxModelService() {
        this(
            1.0d,
            VisualizationResolutionSetting.DEFAULT,
            new MapSlotSizeProvider(FillDistanceSetting.DEFAULT),
            PropagationService.NO_PREDICTION_NORMALIZATION,
            new DomainToModelIdMapper(),
	        ExtrapolationModeEnumType.HYBRID);
    }

    /**
     * Only stores the six settings; every model collection starts empty and is filled afterwards
     * through the add methods.
     */
    public EsxModelService(double receiverHeightM, VisualizationResolutionSetting globalAccuracySettingM, MapSlotSizeProvider mapSlotSizeProvider, RssiConversionFunctionSet predictionNormalization, DomainToModelIdMapper domainToModelIdMapper, ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode) {
        this.receiverHeightM = receiverHeightM;
        this.globalAccuracySettingM = globalAccuracySettingM;
        this.mapSlotSizeProvider = mapSlotSizeProvider;
        this.predictionNormalization = predictionNormalization;
        this.domainToModelIdMapper = domainToModelIdMapper;
        this.inputExtrapolationMode = inputExtrapolationMode;
    }

    @Override
    public VisualizationResolutionSetting getGlobalAccuracySettingM() {
        return globalAccuracySettingM;
    }

    @Override
    public double getReceiverHeightM() {
        return receiverHeightM;
    }

    @Override
    public RssiConversionFunctionSet getPredictionNormalization() {
        return predictionNormalization;
    }

    @Override
    public Iterator<Map> allMaps() {
        return maps.iterator();
    }

    /**
     * Returns the same list as allMaps; this class keeps only one set of maps.
     */
    @Override
    public Iterator<Map> allOriginalMaps() {
        return maps.iterator();
    }

    @Override
    public Iterator<Zone> allZones() {
        return zones.iterator();
    }

    /**
     * These three queries return an empty iterator whatever has been added, since the class keeps
     * no rails, link points or zone links for them.
     */
    @Override
    public Iterator<Rail> allRails() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<LinkPoint> allLinkPoints() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<ZoneLink> allZoneLinks() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<ReferencePoint> allReferencePoints() {
        return referencePoints.iterator();
    }

    /**
     * Throws UnsupportedOperationException on every call, so code that walks all projection kinds
     * must use allMapProjections and allGlobalProjections here.
     */
    @Override
    public Iterator<Projection> allProjections() {
        throw new UnsupportedOperationException("Not yet implemented.");
    }

    @Override
    public Iterator<MapProjection> allMapProjections() {
        return mapProjections.iterator();
    }

    @Override
    public Iterator<GlobalProjection> allGlobalProjections() {
        return globalProjections.iterator();
    }

    /**
     * An unknown map ID gives an IllegalArgumentException with no message rather than an
     * IOException. Each call returns a new stream positioned at the start, reading the stored
     * array directly.
     */
    @Override
    public InputStream openImageAsStream(long mapId) throws IOException {
        // The containsKey check comes first so an unknown ID fails explicitly instead of passing
        // null on to the stream constructor.
        if (!imageDatas.containsKey(mapId)) {
            throw new IllegalArgumentException();
        }
        return new ByteArrayInputStream(imageDatas.get(Long.valueOf(mapId)));
    }

    @Override
    public Iterator<Context> allContexts() {
        return contexts.iterator();
    }

    @Override
    public Iterator<ContextRelation> allContextRelations() {
        return contextRelations.iterator();
    }

    /**
     * Each of these region queries throws UnsupportedOperationException on every call; among
     * region types, only allMapPolygonRegions returns data.
     */
    @Override
    public Iterator<ContextRegion> allContextRegions() {
        throw new UnsupportedOperationException("Not yet implemented.");
    }

    @Override
    public Iterator<MapRegion> allMapRegions() {
        throw new UnsupportedOperationException("Not yet implemented.");
    }

    @Override
    public Iterator<ZoneRegion> allZoneRegions() {
        throw new UnsupportedOperationException("Not yet implemented.");
    }

    @Override
    public Iterator<MapMultiPolygonRegion> allMapPolygonRegions() {
        return mapPolygonRegions.iterator();
    }

    @Override
    public Iterator<MapCircleRegion> allMapCircleRegions() {
        throw new UnsupportedOperationException("Not yet implemented.");
    }

    @Override
    public Iterator<RailRegion> allRailRegions() {
        throw new UnsupportedOperationException("Not yet implemented.");
    }

    @Override
    public Iterator<TargetRegion> allTargetRegions() {
        throw new UnsupportedOperationException("Not yet implemented.");
    }

    /**
     * Looks up the list for the given technology; for example, after addSurvey(WIFI, s1) a call
     * for BLE returns an empty iterator, while a call for WIFI yields s1.
     */
    @Override
    public Iterator<Survey> allSurveys(RadioTechnology rt) {
        List<Survey> surveys = surveysMap.get(rt);
        if(surveys != null) {
            return surveys.iterator();
        }

        return Collections.emptyIterator();
    }

    @Override
    public Iterator<SurveyGroup> allSurveyGroups() {
        return surveyGroups.iterator();
    }

    @Override
    public Iterator<SurveyGroupAssociation> allSurveyGroupAssociations() {
        return surveyGroupAssociations.iterator();
    }

    /**
     * The track ID must match the one each Scanning reported when it was added; an unseen or null
     * ID yields an empty iterator.
     */
    @Override
    public Iterator<Scanning> allWifiScannings(UUID surveyTrackID) {
        List<Scanning> scannings = trackScanningsMap.get(surveyTrackID);
        if(scannings != null) {
            return scannings.iterator();
        }

        return Collections.emptyIterator();
    }

    @Override
    public Iterator<MapPositionMeasurement> allMapPositionMeasurements() {
        return mapPositionMeasurements.iterator();
    }

    /**
     * Throws UnsupportedOperationException on every call; global position data is not kept here.
     */
    @Override
    public Iterator<GlobalPositionMeasurement> allGlobalPositionMeasurements() {
        throw new UnsupportedOperationException("Not yet implemented.");
    }

    @Override
    public Iterator<ContextMeasurement> allContextMeasurements() {
        return contextMeasurements.iterator();
    }

    @Override
    public Iterator<Building> allBuildings() {
        return buildings.iterator();
    }

    @Override
    public Iterator<FloorMapAssociation> allFloorMapAssociations() {
        return floorMapAssociations.iterator();
    }

    @Override
    public Iterator<Floor> allFloors() {
        return floors.iterator();
    }

    public void addMap(Map map) {
        maps.add(map);
    }


    /**
     * computeIfAbsent creates the technology's list on first use, so surveys keep their insertion
     * order within each technology.
     */
    public void addSurvey(RadioTechnology radioTechnology, Survey survey) {
        surveysMap.computeIfAbsent( radioTechnology, t -> new ArrayList<>( ) ).add(survey);
    }

    /**
     * Groups by scanning.getSurveyTrackId(), so the scanning must already carry its track ID when
     * added.
     */
    public void addScanning(Scanning scanning) {
        trackScanningsMap.computeIfAbsent( scanning.getSurveyTrackId(), t -> new ArrayList<>( ) ).add(scanning);
    }

    public void addZone(Zone zone) {
        this.zones.add(zone);
    }

    /**
     * A second call for the same map ID replaces the earlier bytes.
     */
    public void putMapImageData(long mapId, byte[] data) {
        this.imageDatas.put(mapId, data);
    }

    /**
     * Uses contains, so equality follows Context.equals and each add scans the whole list; a
     * context equal to one already stored is skipped.
     */
    public void addContext(Context context) {
        if(!contexts.contains(context)) {
            this.contexts.add(context);
        }
    }

    /**
     * Same duplicate rule as addContext, based on equals and a linear scan.
     */
    public void addMapPolygonRegion(MapMultiPolygonRegion mapPolygonRegion) {
        if(!mapPolygonRegions.contains(mapPolygonRegion)) {
            this.mapPolygonRegions.add(mapPolygonRegion);
        }
    }

    public void addMapPositionMeasurement(MapPositionMeasurement mapPositionMeasurement) {
        this.mapPositionMeasurements.add(mapPositionMeasurement);
    }

    public void addSurveyGroup(SurveyGroup surveyGroup) {
        this.surveyGroups.add(surveyGroup);
    }

    public void addSurveyGroupAssociation(SurveyGroupAssociation surveyGroupAssociation) {
        this.surveyGroupAssociations.add(surveyGroupAssociation);
    }

    /**
     * Public query beyond the ModelService overrides; yields the Wi-Fi scanning devices in
     * insertion order.
     */
    public Iterator<ScanningDevice> allScanningDevices() {
        return this.scanningDeviceList.iterator();
    }


    public void addScanningDevice(ScanningDevice scanningDevice) {
        this.scanningDeviceList.add(scanningDevice);
    }

    public void addBleScanningDevice(BleScanningDevice scanningDevice) {
        this.bleScanningDeviceList.add(scanningDevice);
    }

    /**
     * Returns only the measurements whose getSurveyTrackId matched this ID when they were added;
     * an unknown track gives an empty iterator.
     */
    public Iterator<SignalStrengthMeasurement> allWifiSignalStrengthMeasurements(UUID surveyTrackID) {
        List<SignalStrengthMeasurement> allWifiSignalStrengthMeasurements = allWifiSignalStrengthMeasurementsMap.get(surveyTrackID);
        if(allWifiSignalStrengthMeasurements != null) {
            return allWifiSignalStrengthMeasurements.iterator();
        }
        return Collections.emptyIterator();
    }

    /**
     * Reads the BLE map, not the Wi-Fi one, despite the local variable name; the empty case
     * behaves like the Wi-Fi query.
     */
    public Iterator<BleSignalStrengthMeasurement> allBleSignalStrengthMeasurements(UUID surveyTrackID) {
        List<BleSignalStrengthMeasurement> allWifiSignalStrengthMeasurements = allBleSignalStrengthMeasurementsMap.get(surveyTrackID);
        if(allWifiSignalStrengthMeasurements != null) {
            return allWifiSignalStrengthMeasurements.iterator();
        }
        return Collections.emptyIterator();
    }

    public Iterator<WlanAccessPointProperties> allWlanAccessPointProperties() {
        return this.wlanAccessPointProperties.iterator();
    }

    /**
     * Associations are separated by technology, so a WIFI association is never returned for BLE.
     */
    public Iterator<SignalSourceAssociation> allSignalSourceAssociations(RadioTechnology radioTechnology) {
        List<SignalSourceAssociation> signalSourceAssociations = signalSourceAssociationsMap.get(radioTechnology);
        if(signalSourceAssociations != null){
            return signalSourceAssociations.iterator();
        }
        return Collections.emptyIterator();
    }

    public Iterator<PhysicalSignalSourcePosition> allPhysicalSignalSourcePositions() {
        return this.physicalSignalSourcePositions.iterator();
    }

    public void addWlanAccessPointProperties(WlanAccessPointProperties apProperties) {
        this.wlanAccessPointProperties.add(apProperties);
    }

    public void addPhysicalSignalSourcePosition(PhysicalSignalSourcePosition physicalSignalSourcePosition) {
        this.physicalSignalSourcePositions.add(physicalSignalSourcePosition);
    }

    public void addRadioProperties(RadioProperties radioProperties) {
        this.radioPropertiesList.add(radioProperties);
    }

    public void addSignalSourceAssociation(RadioTechnology radioTechnology, SignalSourceAssociation signalSourceAssociation) {
        signalSourceAssociationsMap.computeIfAbsent( radioTechnology, t -> new ArrayList<>( ) ).add(signalSourceAssociation);
    }

    /**
     * The measurement must carry its survey track ID when added, since that value picks the list
     * it is stored in.
     */
    public void addWifiSignalStrengthMeasurement(SignalStrengthMeasurement measurement){
        allWifiSignalStrengthMeasurementsMap.computeIfAbsent( measurement.getSurveyTrackId(), t -> new ArrayList<>( ) ).add(measurement);
    }

    public void addBleSignalStrengthMeasurement(BleSignalStrengthMeasurement measurement){
        allBleSignalStrengthMeasurementsMap.computeIfAbsent( measurement.getSurveyTrackId(), t -> new ArrayList<>( ) ).add(measurement);
    }

    public void addReferencePoint(ReferencePoint ref) {
        this.referencePoints.add(ref);
    }

    public void addMapProjection(MapProjection mapProjection) {
        this.mapProjections.add(mapProjection);
    }

    public void addGlobalProjection(GlobalProjection globalProjection) {
        this.globalProjections.add(globalProjection);
    }

    /**
     * Returns a read-only view of the live set, so IDs added later through
     * addActiveLogicalSignalSourceId show up in a view obtained earlier; writes through the view
     * throw UnsupportedOperationException.
     */
    public Set<UUID> getActiveLogicalSignalSourceIdSet(RadioTechnology radioTechnology) {
        Set<UUID> set = activeLogicalSignalSourceIdSetMap.get(radioTechnology);
        if(set != null) {
            return Collections.unmodifiableSet(set);
        }
        return Collections.emptySet();
    }

    /**
     * Hands this service and the caller's map of technology to survey IDs to
     * SurveyMeasurementServiceSubset, which reads its data from this instance.
     */
    public SurveyMeasurementService getSurveyMeasurementServiceSubset(java.util.Map<RadioTechnology,Set<UUID>> subsetSurveyIds) {
        return new SurveyMeasurementServiceSubset(this, subsetSurveyIds);
    }

    /**
     * Adding the same ID twice for a technology leaves one entry, since the set ignores repeats.
     */
    public void addActiveLogicalSignalSourceId(RadioTechnology radioTechnology, UUID id) {
        activeLogicalSignalSourceIdSetMap.computeIfAbsent( radioTechnology, t -> new HashSet<>( ) ).add(id);
    }

    public void addBuilding(Building building) {
        this.buildings.add(building);
    }

    public void addFloor(Floor floor) {
        this.floors.add(floor);
    }

    /**
     * Each call adds one association; the method name is plural but takes a single element.
     */
    public void addFloorMapAssociations(FloorMapAssociation fma) {
        this.floorMapAssociations.add(fma);
    }

    public void addMaterial(Material material) {
        this.materials.add(material);
    }

    public Iterator<Material> allMaterials() {
        return this.materials.iterator();
    }

    public void addWallLinkPoint(LinkPoint linkPoint) {
        this.wallLinkPoints.add(linkPoint);
    }

    public Iterator<LinkPoint> allWallLinkPoints() {
        return this.wallLinkPoints.iterator();
    }

    public void addWall(Wall wall) {
        this.walls.add(wall);
    }

    public Iterator<Wall> allWalls() {
        return this.walls.iterator();
    }

    public void addAttenuationArea(AttenuationArea attenuationArea) {
        this.attenuationAreas.add(attenuationArea);
    }

    public Iterator<AttenuationArea> allAttenuationAreas() {
        return this.attenuationAreas.iterator();
    }

    public void addHoleInFloor(HoleInFloor holeInFloor) {
        holeInFloors.add(holeInFloor);
    }

    public Iterator<HoleInFloor> allHoleInFloors() {
        return this.holeInFloors.iterator();
    }

    public Iterator<RadioProperties> allRadioProperties() {
    	return this.radioPropertiesList.iterator();
    }

    public Iterator<AntennaType> allAntennaTypes() {
    	return this.antennaTypes.iterator();
    }

    public Iterator<PhysicalSignalSourceAntennaProperties> allPhysicalSignalSourceAntennaProperties() {
    	return this.physicalSignalSourceAntennaProperties.iterator();
    }

	public void addAntennaType(AntennaType antennaType) {
		this.antennaTypes.add(antennaType);
	}

	public void addPhysicalSignalSourceAntennaProperty(PhysicalSignalSourceAntennaProperties property) {
		this.physicalSignalSourceAntennaProperties.add(property);
	}

    /**
     * These three session queries always return the shared empty iterator; nothing in this class
     * stores ping, throughput or association data.
     */
    @Override
    public Iterator<PingSession> allPingSessions() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<ThroughputSession> allThroughputSessions() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<AssociationInterval> allAssociationIntervals() {
        return EmptyIterator.getInstance();
    }

    /**
     * Finds or creates the inner map for the technology, then the set for the track, then adds the
     * ID. For example, adding (WIFI, t1, a), (WIFI, t1, a) and (WIFI, t1, b) leaves t1 with {a,
     * b}.
     */
    public void addLogicalSignalSourceIdForSurvey(RadioTechnology radioTechnology, UUID surveyTrackId, UUID logicalSignalSourceId) {
        java.util.Map<UUID,Set<UUID>> surveyTrackLSSIDsMap = surveyTrackLSSIDsMapMap.computeIfAbsent( radioTechnology, t -> new HashMap<>( ) );
        Set<UUID> lssids = surveyTrackLSSIDsMap.get(surveyTrackId);
        if(lssids == null) {
            lssids = new HashSet<>();
            surveyTrackLSSIDsMap.put(surveyTrackId, lssids);
        }
        lssids.add(logicalSignalSourceId);
    }

    /**
     * Uses computeIfAbsent even on a read, so querying a technology with nothing stored leaves an
     * empty inner map for it behind. The returned set is a read-only live view; an unknown track
     * gives an empty set.
     */
    public Set<UUID> getLogicalSignalSourceIdsInSurvey(RadioTechnology radioTechnology, UUID surveyTrackId) {
        java.util.Map<UUID,Set<UUID>> surveyTrackLSSIDsMap = surveyTrackLSSIDsMapMap.computeIfAbsent( radioTechnology, t -> new HashMap<>( ) );
        Set<UUID> lssids = surveyTrackLSSIDsMap.get(surveyTrackId);
        if(lssids != null) {
            return Collections.unmodifiableSet(lssids);
        }
        return Collections.emptySet();
    }

    /**
     * Keyed by survey route UUID; a route with no stored list gives an empty iterator.
     */
    @Override
    public Iterator<SpectrumSweep> allSpectrumSweepsForSurveyRoute(UUID surveyRouteId) {
        List<SpectrumSweep> sweepList = spectrumSweepsPerSurveyRouteMap.get(surveyRouteId);
        if(sweepList != null) {
            return sweepList.iterator();
        }
        return Collections.emptyIterator();
    }

    /**
     * Always empty, whatever route ID is passed.
     */
    @Override
    public Iterator<SpectrumMeasurementSessionInfo> allSpectrumMeasurementSessionInfosForRoute(long surveyRouteId) {
        return Collections.emptyIterator();
    }

    /**
     * The stream reads the internal list lazily, so it should be consumed before more properties
     * are added.
     */
    @Override
    public Stream<BluetoothDeviceProperties> allBluetoothDeviceProperties() {
        return bluetoothRadioProperties.stream();
    }

    public void addBluetoothRadioProperties(BluetoothDeviceProperties bluetoothRadioProperties) {
        this.bluetoothRadioProperties.add(bluetoothRadioProperties);
    }

    public DomainToModelIdMapper getDomainToModelIdMapper() {
        return domainToModelIdMapper;
    }

    /**
     * Delegates to the slot size provider given at construction; this class adds no caching or
     * checks.
     */
    public double getSlotSizeFor(long mapId) {
        return mapSlotSizeProvider.getSlotSizeFor(mapId);
    }

    /**
     * Creates the route's list on its first event, so events keep their insertion order per route.
     */
    public void addDetectedInterfererEvent(UUID surveyRouteId, DetectedInterfererEvent event) {
        detectedInterfererEventsPerSurveyRouteMap.computeIfAbsent(surveyRouteId, t -> new ArrayList<>()).add(event);
    }

    /**
     * An unknown route ID returns an empty stream rather than null.
     */
    @Override
    public Stream<DetectedInterfererEvent> detectedInterfererEventsFor(UUID surveyRouteId) {
        List<DetectedInterfererEvent> list = detectedInterfererEventsPerSurveyRouteMap.get(surveyRouteId);
        if(list != null) {
            return list.stream();
        }
        return Stream.empty();
    }

    @Override
    public Stream<GenericInterferer> allInterferers() {
        return interfererSet.stream();
    }

    /**
     * Goes into a HashSet, so an interferer equal to an earlier one by equals and hashCode is not
     * stored twice.
     */
    public void addInterferer( GenericInterferer map ) {
        interfererSet.add( map );
    }

	public ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue getInputExtrapolationMode() {
		return this.inputExtrapolationMode;
	}

    /**
     * Returns the internal list itself as an Iterable rather than a snapshot, so iteration sees
     * the devices present when it begins.
     */
    @Override
    public Iterable<BleScanningDevice> allBleScanningDevices() {
        return bleScanningDeviceList;
    }

}
