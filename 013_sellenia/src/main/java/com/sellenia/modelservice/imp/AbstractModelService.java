/*
 * Keeps an in-memory model of maps, surveys, regions, measurements, scanning devices, signal
 * sources and building geometry, and answers the read side of ModelService from it. Entities sit
 * in protected OneWayList fields, some grouped in HashMaps keyed by radio technology or survey
 * track UUID, which concrete subclasses fill; each getter hands out an iterator over the matching
 * field. Keyed lookups fall back to an empty iterator or set when nothing is stored under the key,
 * so those callers never get null. A few create methods append new objects and return their ids,
 * and features with no backing data here return fixed defaults or empty results that subclasses
 * may override.
 */
package com.sellenia.modelservice.imp;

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
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapCircleRegion;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.modelservice.MapProjection;
import com.sellenia.modelservice.MapRegion;
import com.sellenia.modelservice.Material;
import com.sellenia.modelservice.Measurement;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.Projection;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.modelservice.Rail;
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
import com.sellenia.modelservice.ZoneLink;
import com.sellenia.modelservice.ZoneRegion;
import com.sellenia.modelservice.interferer.DetectedInterfererEvent;
import com.sellenia.modelservice.interferer.GenericInterferer;
import com.sellenia.modelservice.ping.AssociationInterval;
import com.sellenia.modelservice.ping.PingSession;
import com.sellenia.modelservice.spectrum.SpectrumMeasurementSessionInfo;
import com.sellenia.modelservice.spectrum.SpectrumSweep;
import com.sellenia.modelservice.throughput.ThroughputSession;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.util.collections.EmptyIterator;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.VisualizationResolutionSetting;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

public abstract class AbstractModelService implements ModelService {

    /**
     * Backs both allMaps and allOriginalMaps, so in this class the two getters walk the same maps.
     */
    protected OneWayList<Map> allMaps = new OneWayList<Map>(16);
    /**
     * Surveys are grouped by radio technology; a technology with no entry gives allSurveys an
     * empty iterator rather than null.
     */
    protected java.util.Map<RadioTechnology, OneWayList<Survey>> allSurveysMap = new HashMap<>();
    protected OneWayList<LinkPoint> allLinkPoints = new OneWayList<LinkPoint>(128);
    protected OneWayList<Rail> allRails = new OneWayList<Rail>(128);
    protected OneWayList<Zone> allZones = new OneWayList<Zone>(64);
    protected OneWayList<ZoneLink> allZoneLinks = new OneWayList<ZoneLink>(32);
    protected OneWayList<Context> allContexts = new OneWayList<Context>(64);
    protected OneWayList<MapMultiPolygonRegion> allMapPolygonRegions = new OneWayList<MapMultiPolygonRegion>(64);
    protected OneWayList<ReferencePoint> allReferencePoints = new OneWayList<ReferencePoint>(32);
    protected OneWayList<ContextMeasurement> allContextMeasurements = new OneWayList<ContextMeasurement>(256);
    protected OneWayList<GlobalPositionMeasurement> allGlobalPositionMeasurements = new OneWayList<GlobalPositionMeasurement>(1024);
    protected OneWayList<MapPositionMeasurement> allMapPositionMeasurements = new OneWayList<MapPositionMeasurement>(256);
    /**
     * Wi-Fi scannings keyed by survey track UUID and read by allWifiScannings; the two
     * signal-strength maps below use the same key and the same empty fallback.
     */
    protected java.util.Map<UUID, OneWayList<Scanning>> allScanningsMap = new HashMap<>();
    protected java.util.Map<UUID, OneWayList<SignalStrengthMeasurement>> allSignalStrengthMeasurementsMap = new HashMap<>();
    protected java.util.Map<UUID, OneWayList<BleSignalStrengthMeasurement>> allBleSignalStrengthMeasurementsMap = new HashMap<>();
    protected OneWayList<SurveyGroupAssociation> allSurveyGroupAssociations = new OneWayList<SurveyGroupAssociation>();
    protected OneWayList<SurveyGroup> allSurveyGroups = new OneWayList<SurveyGroup>();
    protected OneWayList<TargetRegion> allTargetRegions = new OneWayList<TargetRegion>();
    protected OneWayList<RailRegion> allRailRegions = new OneWayList<RailRegion>();
    protected OneWayList<MapCircleRegion> allMapCircleRegions = new OneWayList<MapCircleRegion>();
    protected OneWayList<ZoneRegion> allZoneRegions = new OneWayList<ZoneRegion>();
    protected OneWayList<MapRegion> allMapRegions = new OneWayList<MapRegion>();
    protected OneWayList<ContextRelation> allContextRelations = new OneWayList<ContextRelation>();
    protected OneWayList<GlobalProjection> allGlobalProjection = new OneWayList<GlobalProjection>();
    protected OneWayList<MapProjection> allMapProjections = new OneWayList<MapProjection>();
    protected OneWayList<Projection> allProjections = new OneWayList<Projection>();
    protected OneWayList<ScanningDevice> allScanningDevices = new OneWayList<ScanningDevice>();
    protected OneWayList<BleScanningDevice> allBleScanningDevices = new OneWayList<BleScanningDevice>();
    protected OneWayList<WlanAccessPointProperties> allWlanApProperties = new OneWayList<WlanAccessPointProperties>();
    /**
     * Signal source associations grouped by radio technology, read through
     * allSignalSourceAssociations with an empty fallback for a technology that has no list.
     */
    protected java.util.Map<RadioTechnology, OneWayList<SignalSourceAssociation>> allSignalSourceAssociations = new HashMap<>();
    protected OneWayList<PhysicalSignalSourcePosition> allSignalSourcePositions = new OneWayList<>();
    protected OneWayList<RadioProperties> allRadioProperties = new OneWayList<>();
    protected OneWayList<Building> allBuildings = new OneWayList<>();
    protected OneWayList<Floor> allFloors = new OneWayList<>();
    protected OneWayList<FloorMapAssociation> allFloorMapAssociations = new OneWayList<>();
    protected OneWayList<Wall> allWalls = new OneWayList<>();
    protected OneWayList<Material> allMaterials = new OneWayList<>();
    protected OneWayList<LinkPoint> allWallLinkPoints = new OneWayList<>();
    protected OneWayList<AntennaType> allAntennaTypes = new OneWayList<>();
    protected OneWayList<PhysicalSignalSourceAntennaProperties> allPhysicalSignalSourceAntennaProperties = new OneWayList<>();
    /**
     * Two-level index: radio technology, then survey track UUID, then the set of logical signal
     * source UUIDs for that track; getLogicalSignalSourceIdsInSurvey walks both levels.
     */
    protected java.util.Map<RadioTechnology, java.util.Map<UUID, Set<UUID>>> allSurveyLogicalSignalSourceIds = new HashMap<>();
    protected OneWayList<AttenuationArea> allAttenuationAreas = new OneWayList<>(64);
    protected OneWayList<HoleInFloor> allHoleInFloors = new OneWayList<>(64);

    /**
     * Numeric id counters, each starting at zero; nextScanningId is an int while the others are
     * long.
     */
    protected long nextMapId = 0l;
    protected long nextSurveyId = 0l;
    protected long nextSurveyGroupId = 0l;
    protected long nextLinkPointId = 0l;
    protected long nextRailId = 0l;
    protected long nextWallId = 0l;
    protected long nextContextId = 0l;
    protected long nextReferencePointId = 0l;
    protected int nextScanningId = 0;
    protected long nextTargetId = 0l;
    protected long nextZoneId = 0l;
    protected long nextScanningDeviceId = 0l;
    protected long nextLogicalSignalSourceId = 0l;
    protected long nextPhysicalSignalSourceId = 0l;

    /**
     * Per-technology sets of active logical signal source ids, handed out as stored by
     * getActiveLogicalSignalSourceIdSet.
     */
    protected java.util.Map<RadioTechnology, Set<UUID>> activeLogicalSignalSourceIdSetMap = new HashMap<>();
    /**
     * Set only by the constructor and returned unchanged by getDomainToModelIdMapper.
     */
    private final DomainToModelIdMapper domainToModelIdMapper;

    protected AbstractModelService(final DomainToModelIdMapper domainToModelIdMapper) {
        this.domainToModelIdMapper = domainToModelIdMapper;
    }

    /**
     * Calls trim on the maps list, on every list held in the survey, scanning, Wi-Fi and BLE
     * measurement and signal-source-association maps, and on the region, projection, device,
     * measurement and source-position lists. The radio properties, building, floor, floor-map,
     * wall, material, wall link point, antenna, attenuation area and hole lists, and the id-set
     * maps, are not touched here.
     */
    public void trim() {
        allMaps.trim();
        // Keyed maps are trimmed through values(), one trim call per stored list.
        allSurveysMap.values().forEach(t->t.trim());
        allLinkPoints.trim();
        allRails.trim();
        allZones.trim();
        allZoneLinks.trim();
        allContexts.trim();
        allMapPolygonRegions.trim();
        allReferencePoints.trim();
        allContextMeasurements.trim();
        allGlobalPositionMeasurements.trim();
        allMapPositionMeasurements.trim();
        allScanningsMap.values().forEach(l->l.trim());
        allSignalStrengthMeasurementsMap.values().forEach(l->l.trim());
        allBleSignalStrengthMeasurementsMap.values().forEach(l->l.trim());
        allSurveyGroupAssociations.trim();
        allSurveyGroups.trim();
        allTargetRegions.trim();
        allRailRegions.trim();
        allMapCircleRegions.trim();
        allZoneRegions.trim();
        allMapRegions.trim();
        allContextRelations.trim();
        allGlobalProjection.trim();
        allMapProjections.trim();
        allProjections.trim();
        allScanningDevices.trim();
        allBleScanningDevices.trim();
        allWlanApProperties.trim();
        allSignalSourceAssociations.values().forEach(l->l.trim());
        allSignalSourcePositions.trim();
    }
    // ModelService interface implementation

    @Override
    public Iterator<Wall> allWalls() {
        // Like the other plain getters, this returns the field's own iterator with no copying or
        // filtering done here.
        return allWalls.iterator();
    }

    @Override
    public Iterator<AttenuationArea> allAttenuationAreas() {
        return allAttenuationAreas.iterator();
    }

    @Override
    public Iterator<HoleInFloor> allHoleInFloors() {
        return allHoleInFloors.iterator();
    }

    @Override
    public Iterator<Material> allMaterials() {
        return allMaterials.iterator();
    }

    @Override
    public Iterator<LinkPoint> allWallLinkPoints() {
        return allWallLinkPoints.iterator();
    }

    @Override
    public Iterator<Map> allMaps() {
        return allMaps.iterator();
    }

    /**
     * Returns the same list as allMaps; this class keeps no separate set of original maps.
     */
    @Override
    public Iterator<Map> allOriginalMaps() {
        return allMaps.iterator();
    }

    @Override
    public Iterator<Zone> allZones() {
        return allZones.iterator();
    }

    public Iterator<Rail> allRails() {
        return allRails.iterator();
    }

    public Iterator<LinkPoint> allLinkPoints() {
        return allLinkPoints.iterator();
    }

    public Iterator<ZoneLink> allZoneLinks() {
        return allZoneLinks.iterator();
    }

    @Override
    public Iterator<ReferencePoint> allReferencePoints() {
        return allReferencePoints.iterator();
    }

    @Override
    public Iterator<Projection> allProjections() {
        return allProjections.iterator();
    }

    @Override
    public Iterator<MapProjection> allMapProjections() {
        return allMapProjections.iterator();
    }

    @Override
    public Iterator<GlobalProjection> allGlobalProjections() {
        return allGlobalProjection.iterator();
    }

    @Override
    public Iterator<Context> allContexts() {
        return allContexts.iterator();
    }

    @Override
    public Iterator<ContextRelation> allContextRelations() {
        return allContextRelations.iterator();
    }

    @Override
    public Iterator<ContextRegion> allContextRegions() {
        // Collects the six region kinds behind one ContextRegion iterator, added in the order
        // polygon regions, map regions, zone regions, circle regions, rail regions, target
        // regions. Each source iterator is requested at the moment allContextRegions is called.
        CombinedIterator<ContextRegion> iter = new CombinedIterator<ContextRegion>();
        iter.addIterator(allMapPolygonRegions());
        iter.addIterator(allMapRegions());
        iter.addIterator(allZoneRegions());
        iter.addIterator(allMapCircleRegions());
        iter.addIterator(allRailRegions());
        iter.addIterator(allTargetRegions());
        return iter;
    }

    @Override
    public Iterator<MapRegion> allMapRegions() {
        return allMapRegions.iterator();
    }

    @Override
    public Iterator<ZoneRegion> allZoneRegions() {
        return allZoneRegions.iterator();
    }

    @Override
    public Iterator<MapMultiPolygonRegion> allMapPolygonRegions() {
        return allMapPolygonRegions.iterator();
    }

    @Override
    public Iterator<MapCircleRegion> allMapCircleRegions() {
        return allMapCircleRegions.iterator();
    }

    @Override
    public Iterator<RailRegion> allRailRegions() {
        return allRailRegions.iterator();
    }

    @Override
    public Iterator<TargetRegion> allTargetRegions() {
        return allTargetRegions.iterator();
    }

    @Override
    public InputStream openImageAsStream(long mapId) throws IOException {
        // Builds the stream from getMapImageBytes; with the base implementation the array has
        // length zero, so the first read on the returned stream reports end of data. Nothing in
        // this body throws IOException.
        byte[] bytes = getMapImageBytes(mapId);
        return new ByteArrayInputStream(bytes);
    }

    /** @return the map image bytes; empty unless overridden. */
    public byte[] getMapImageBytes(long mapId) {
        return new byte[0];
    }

    @Override
    public Iterator<Survey> allSurveys(RadioTechnology radioTechnology) {
        // Lookup pattern repeated by the keyed getters below: fetch the list for the key, and when
        // the key has no list return Collections.emptyIterator, so a survey query for an unused
        // technology reads as an empty sequence.
        OneWayList<Survey> allSurveys = allSurveysMap.get(radioTechnology);
        if(allSurveys != null) {
            return allSurveys.iterator();
        } else {
            return Collections.emptyIterator();
        }
    }

    @Override
    public Iterator<SurveyGroup> allSurveyGroups() {
        return allSurveyGroups.iterator();
    }

    @Override
    public Iterator<SurveyGroupAssociation> allSurveyGroupAssociations() {
        return allSurveyGroupAssociations.iterator();
    }

    public Iterator<Measurement> allMeasurements() {
        // Joins five measurement sources in this order: map position, global position, context,
        // then the Wi-Fi and BLE signal-strength measurements supplied by the two collect helpers.
        CombinedIterator<Measurement> iter = new CombinedIterator<Measurement>();
        iter.addIterator(allMapPositionMeasurements());
        iter.addIterator(allGlobalPositionMeasurements());
        iter.addIterator(allContextMeasurements());
        iter.addIterator(collectAllWifiSignalStrengthMeasurements());
        iter.addIterator(collectAllBleSignalStrengthMeasurements());
        return iter;
    }

    @Override
    public Iterator<Scanning> allWifiScannings(UUID surveyTrackID) {
        // A survey track id with no stored list, including null unless null was stored as a key,
        // gives an empty iterator.
        OneWayList<Scanning> allScannings = allScanningsMap.get(surveyTrackID);
        if(allScannings != null) {
            return allScannings.iterator();
        } else {
            return Collections.emptyIterator();
        }
    }

    @Override
    public Iterator<MapPositionMeasurement> allMapPositionMeasurements() {
        return allMapPositionMeasurements.iterator();
    }

    @Override
    public Iterator<GlobalPositionMeasurement> allGlobalPositionMeasurements() {
        return allGlobalPositionMeasurements.iterator();
    }

    @Override
    public Iterator<ContextMeasurement> allContextMeasurements() {
        return allContextMeasurements.iterator();
    }

    @Override
    public Iterator<ScanningDevice> allScanningDevices() {
        return allScanningDevices.iterator();
    }

    @Override
    public Iterable<BleScanningDevice> allBleScanningDevices() {
        // Returns the list itself as an Iterable instead of an iterator, so each for-each loop
        // over it asks for its own iterator.
        return allBleScanningDevices;
    }

    @Override
    public Iterator<SignalStrengthMeasurement> allWifiSignalStrengthMeasurements(UUID surveyTrackID) {
        // Same per-track lookup and empty fallback as allWifiScannings, over the Wi-Fi
        // signal-strength map.
        OneWayList<SignalStrengthMeasurement> allSignalStrengthMeasurements = allSignalStrengthMeasurementsMap.get(surveyTrackID);
        if(allSignalStrengthMeasurements != null) {
            return allSignalStrengthMeasurements.iterator();
        } else {
            return Collections.emptyIterator();
        }
    }

    @Override
    public Iterator<BleSignalStrengthMeasurement> allBleSignalStrengthMeasurements(UUID surveyTrackID) {
        OneWayList<BleSignalStrengthMeasurement> allBleSignalStrengthMeasurements = allBleSignalStrengthMeasurementsMap.get(surveyTrackID);
        if(allBleSignalStrengthMeasurements != null) {
            return allBleSignalStrengthMeasurements.iterator();
        } else {
            return Collections.emptyIterator();
        }
    }

    @Override
    public Iterator<WlanAccessPointProperties> allWlanAccessPointProperties() {
        return allWlanApProperties.iterator();
    }

    @Override
    public Iterator<SignalSourceAssociation> allSignalSourceAssociations(RadioTechnology rt) {
        // An unknown technology yields an empty iterator, never null.
        OneWayList<SignalSourceAssociation> list = allSignalSourceAssociations.get(rt);
        if(list != null) {
            return list.iterator();
        } else {
            return Collections.emptyIterator();
        }
    }

    @Override
    public Iterator<PhysicalSignalSourcePosition> allPhysicalSignalSourcePositions() {
        return allSignalSourcePositions.iterator();
    }

    @Override
    public Iterator<RadioProperties> allRadioProperties() {
        return allRadioProperties.iterator();
    }

    public long createSurveyGroup(String name, boolean trainData, boolean testData) {
        // Draws the id from nextSurveyId with a post-increment: with the counter at 0 the group
        // gets id 0 and the counter becomes 1. The group is appended to allSurveyGroups and only
        // its id is returned.
        long id = nextSurveyId++;
        SurveyGroup group = new SurveyGroup(id, name, trainData, testData);
        allSurveyGroups.add(group);
        return id;
    }

    @Override
    public Set<UUID> getActiveLogicalSignalSourceIdSet(RadioTechnology radioTechnology) {
        // For a known technology the stored set itself is returned, not a read-only view as in
        // getLogicalSignalSourceIdsInSurvey, so changes made through the result reach this map; an
        // unknown technology gets the immutable empty set.
        Set<UUID> set = activeLogicalSignalSourceIdSetMap.get(radioTechnology);
        if(set != null) {
            return set;
        } else {
            return Collections.emptySet();
        }
    }

    @Override
    public SurveyMeasurementService getSurveyMeasurementServiceSubset(java.util.Map<RadioTechnology, Set<UUID>> subsetSurveyTrackIds) {
        // The subset object receives this service together with the caller's map from technology
        // to survey track ids.
        return new SurveyMeasurementServiceSubset(this, subsetSurveyTrackIds);
    }

    @Override
    public Iterator<Building> allBuildings() {
        return allBuildings.iterator();
    }

    @Override
    public Iterator<FloorMapAssociation> allFloorMapAssociations() {
        return allFloorMapAssociations.iterator();
    }

    @Override
    public Iterator<Floor> allFloors() {
        return allFloors.iterator();
    }

    @Override
    public Iterator<AntennaType> allAntennaTypes() {
        return allAntennaTypes.iterator();
    }

    @Override
    public Iterator<PhysicalSignalSourceAntennaProperties> allPhysicalSignalSourceAntennaProperties() {
        return allPhysicalSignalSourceAntennaProperties.iterator();
    }

    @Override
    public Iterator<PingSession> allPingSessions() {
        // Ping sessions, throughput sessions and association intervals are always empty in this
        // class; this one iterates an empty list, the next two return EmptyIterator.getInstance().
        return Collections.<PingSession> emptyList().iterator();
    }

    @Override
    public Iterator<ThroughputSession> allThroughputSessions() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<AssociationInterval> allAssociationIntervals() {
        return EmptyIterator.getInstance();
    }

    public UUID createScanningDevice(String name, DeviceIdentification chipSet) {
        // start at 00:00:00:00:00:ff and count down until the MAC is not already used
        int macNum = 255;
        // deviceId doubles as the loop flag: non-null means the current candidate MAC matched an
        // existing device.
        UUID deviceId = null;
        String mac;
        do {
            // Reset before each scan so a match on the previous candidate does not keep the loop
            // running.
            deviceId = null;
            // Integer.toHexString yields lower-case digits, so 255 gives ff and 254 gives fe. If
            // devices with ff and fe already exist, the third pass builds 00:00:00:00:00:fd, finds
            // no match and keeps it.
            mac = "00:00:00:00:00:" + Integer.toHexString(macNum).toLowerCase();
            // Every candidate rescans all scanning devices from the start.
            Iterator<ScanningDevice> devIter = allScanningDevices();
            while(devIter.hasNext()) {
                ScanningDevice d = devIter.next();
                // The comparison ignores case, so a stored MAC written with upper-case FF still
                // blocks the candidate ff.
                if(d.getMac().equalsIgnoreCase(mac)) {
                    deviceId = d.getId();
                    break;
                }
            }
            // Only a match moves to the next lower number; when no device matched, the loop ends
            // with mac holding the free address.
            if( deviceId != null ) {
                macNum--;
            }
        } while (deviceId != null);

        // The device id is a random UUID, independent of the chosen MAC and of
        // nextScanningDeviceId.
        UUID devId = UUID.randomUUID();
        ScanningDevice dev = new ScanningDevice(devId, mac, name, chipSet);
        allScanningDevices.add(dev);
        return devId;
    }

    @Override
    public Set<UUID> getLogicalSignalSourceIdsInSurvey(RadioTechnology rt, UUID surveyTrackId) {
        // Both levels are checked; a missing technology or a missing survey track each return the
        // immutable empty set.
        java.util.Map<UUID, Set<UUID>> techSurveyLogicalSignalSourceIds = allSurveyLogicalSignalSourceIds.get(rt);
        if( techSurveyLogicalSignalSourceIds == null ) {
            return Collections.emptySet();
        }
        Set<UUID> lssids = techSurveyLogicalSignalSourceIds.get(surveyTrackId);
        if(lssids != null ) {
            // Wrapped read-only, so callers cannot alter the stored index through the result.
            return Collections.unmodifiableSet(lssids);
        } else {
            return Collections.emptySet();
        }

    }

    @Override
    public Iterator<SpectrumSweep> allSpectrumSweepsForSurveyRoute(UUID surveyRouteId) {
        // Spectrum data is not stored in this class; both spectrum getters ignore the route id and
        // return an empty iterator.
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<SpectrumMeasurementSessionInfo> allSpectrumMeasurementSessionInfosForRoute(long surveyRouteId) {
        return Collections.emptyIterator();
    }

    @Override
    public double getReceiverHeightM() {
        // Fixed receiver height of 1.0, in the metres the method name states, used for every map.
        return 1.0;
    }

    @Override
    public RssiConversionFunctionSet getPredictionNormalization() {
        // By default predicted RSSI gets no normalization: the PropagationService constant for
        // that case is returned.
        return PropagationService.NO_PREDICTION_NORMALIZATION;
    }

    @Override
    public Stream<BluetoothDeviceProperties> allBluetoothDeviceProperties() {
        // Each Stream.empty() call creates a new stream, which matters because a Java stream can
        // be consumed only once; the three stream getters never hand out a shared instance.
        return Stream.empty();
    }

    @Override
    public Stream<DetectedInterfererEvent> detectedInterfererEventsFor(final UUID surveyRouteId) {
        return Stream.empty();
    }

    @Override
    public Stream<GenericInterferer> allInterferers() {
        return Stream.empty();
    }

    @Override
    public DomainToModelIdMapper getDomainToModelIdMapper() {
        // Returns the mapper passed to the constructor.
        return domainToModelIdMapper;
    }

    @Override
    public VisualizationResolutionSetting getGlobalAccuracySettingM() {
        // Same default resolution setting whatever maps the model holds.
        return VisualizationResolutionSetting.DEFAULT;
    }

    @Override
    public double getSlotSizeFor(final long mapId) {
        // mapId is ignored; every map gets the slot size of the default fill distance setting.
        return FillDistanceSetting.DEFAULT.getSlotSize();
    }

    @Override
    public ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue getInputExtrapolationMode() {
        // Input extrapolation mode is fixed to HYBRID for the whole model.
        return ExtrapolationModeEnumType.HYBRID;
    }

}
