/*
 * Wraps another ModelService and forwards each call to it, returning what it returns and letting
 * its exceptions pass through. Subclasses extend this class and override only the methods whose
 * results they want to change. All other calls still reach the wrapped service through the
 * protected field. The only state is that one reference. Nothing is cached or copied here, so each
 * call queries the wrapped service again.
 */
package com.sellenia.modelservice.imp;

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
import com.sellenia.modelservice.interferer.DetectedInterfererEvent;
import com.sellenia.modelservice.interferer.GenericInterferer;
import com.sellenia.modelservice.ping.AssociationInterval;
import com.sellenia.modelservice.ping.PingSession;
import com.sellenia.modelservice.spectrum.SpectrumMeasurementSessionInfo;
import com.sellenia.modelservice.spectrum.SpectrumSweep;
import com.sellenia.modelservice.throughput.ThroughputSession;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.VisualizationResolutionSetting;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * No method here calls another method of this proxy; each goes straight to the wrapped service. A
 * subclass override therefore changes only the method it replaces, and every other method keeps
 * answering from the wrapped service.
 */
public class ModelServiceProxy implements ModelService {

    /**
     * Protected so subclasses can fetch the wrapped service's data directly, for example to filter
     * or extend it in an override. The field is not final, so a subclass can reassign it; later
     * calls then go to the new target.
     */
    protected ModelService original;

    /**
     * The reference is stored as given, with no check. If it is null, the first forwarded call
     * throws a NullPointerException.
     */
    public ModelServiceProxy(ModelService original) {
        this.original = original;
    }

    @Override
    public VisualizationResolutionSetting getGlobalAccuracySettingM() {
        return original.getGlobalAccuracySettingM();
    }

    @Override
    public Iterator<Wall> allWalls() {
        // The iterator returned is the wrapped service's own object. Advancing it advances the
        // iterator the wrapped service handed out, so a second pass needs a second call.
        return original.allWalls();
    }

    @Override
    public Iterator<AttenuationArea> allAttenuationAreas() {
        return original.allAttenuationAreas();
    }

    @Override
    public Iterator<Material> allMaterials() {
        return original.allMaterials();
    }

    @Override
    public Iterator<LinkPoint> allWallLinkPoints() {
        return original.allWallLinkPoints();
    }

    /**
     * This proxy's original maps are the wrapped service's original maps. A subclass that
     * overrides allMaps() does not change what this returns.
     */
    @Override
    public Iterator<Map> allOriginalMaps() {
        return original.allOriginalMaps();
    }

    @Override
    public Iterator<Map> allMaps() {
        return original.allMaps();
    }

    @Override
    public Iterator<Zone> allZones() {
        return original.allZones();
    }

    @Override
    public Iterator<Rail> allRails() {
        return original.allRails();
    }

    @Override
    public Iterator<LinkPoint> allLinkPoints() {
        return original.allLinkPoints();
    }

    @Override
    public Iterator<ZoneLink> allZoneLinks() {
        return original.allZoneLinks();
    }

    @Override
    public Iterator<ReferencePoint> allReferencePoints() {
        return original.allReferencePoints();
    }

    @Override
    public Iterator<Projection> allProjections() {
        return original.allProjections();
    }

    @Override
    public Iterator<MapProjection> allMapProjections() {
        return original.allMapProjections();
    }

    @Override
    public Iterator<GlobalProjection> allGlobalProjections() {
        return original.allGlobalProjections();
    }

    @Override
    public InputStream openImageAsStream(long mapId) throws IOException {
        // The stream is handed back without being read or closed, so the caller owns it and must
        // close it. An IOException from the wrapped service propagates unchanged.
        return original.openImageAsStream(mapId);
    }

    @Override
    public Iterator<Context> allContexts() {
        return original.allContexts();
    }

    @Override
    public Iterator<ContextRelation> allContextRelations() {
        return original.allContextRelations();
    }

    @Override
    public Iterator<ContextRegion> allContextRegions() {
        return original.allContextRegions();
    }

    @Override
    public Iterator<MapRegion> allMapRegions() {
        return original.allMapRegions();
    }

    @Override
    public Iterator<ZoneRegion> allZoneRegions() {
        return original.allZoneRegions();
    }

    @Override
    public Iterator<MapMultiPolygonRegion> allMapPolygonRegions() {
        return original.allMapPolygonRegions();
    }

    /**
     * This comes from the wrapped service's allMapPolygonRegions(). A subclass overriding
     * allMapPolygonRegions() does not change it.
     */
    @Override
    public Iterator<MapMultiPolygonRegion> allOriginalMapPolygonRegions() {
        return original.allMapPolygonRegions();
    }

    @Override
    public Iterator<MapCircleRegion> allMapCircleRegions() {
        return original.allMapCircleRegions();
    }

    @Override
    public Iterator<RailRegion> allRailRegions() {
        return original.allRailRegions();
    }

    @Override
    public Iterator<TargetRegion> allTargetRegions() {
        return original.allTargetRegions();
    }

    @Override
    public Iterator<Survey> allSurveys(RadioTechnology rt) {
        // The radio technology is passed through untouched and no filtering happens here. Which
        // surveys match is decided entirely by the wrapped service.
        return original.allSurveys(rt);
    }

    @Override
    public Iterator<SurveyGroup> allSurveyGroups() {
        return original.allSurveyGroups();
    }

    @Override
    public Iterator<SurveyGroupAssociation> allSurveyGroupAssociations() {
        return original.allSurveyGroupAssociations();
    }

    @Override
    public Iterator<Scanning> allWifiScannings(UUID surveyTrackID) {
        // The track ID is not checked against known surveys. What an unknown or null ID yields
        // depends on the wrapped service.
        return original.allWifiScannings(surveyTrackID);
    }

    @Override
    public Iterator<MapPositionMeasurement> allMapPositionMeasurements() {
        return original.allMapPositionMeasurements();
    }

    @Override
    public Iterator<GlobalPositionMeasurement> allGlobalPositionMeasurements() {
        return original.allGlobalPositionMeasurements();
    }

    @Override
    public Iterator<ContextMeasurement> allContextMeasurements() {
        return original.allContextMeasurements();
    }

    @Override
    public Iterator<ScanningDevice> allScanningDevices() {
        return original.allScanningDevices();
    }

    @Override
    public Iterator<SignalStrengthMeasurement> allWifiSignalStrengthMeasurements(UUID surveyTrackID) {
        return original.allWifiSignalStrengthMeasurements(surveyTrackID);
    }

    @Override
    public Iterator<WlanAccessPointProperties> allWlanAccessPointProperties() {
        return original.allWlanAccessPointProperties();
    }

    @Override
    public Iterator<SignalSourceAssociation> allSignalSourceAssociations(RadioTechnology radioTechnology) {
        return original.allSignalSourceAssociations(radioTechnology);
    }

    @Override
    public Iterator<PhysicalSignalSourcePosition> allPhysicalSignalSourcePositions() {
        return original.allPhysicalSignalSourcePositions();
    }

    @Override
    public Iterator<Building> allBuildings() {
        return original.allBuildings();
    }

    @Override
    public Iterator<FloorMapAssociation> allFloorMapAssociations() {
        return original.allFloorMapAssociations();
    }

    @Override
    public Iterator<Floor> allFloors() {
        return original.allFloors();
    }

    @Override
    public SurveyMeasurementService getSurveyMeasurementServiceSubset(java.util.Map<RadioTechnology, Set<UUID>> subsetSurveyTrackIds) {
        // The subset service comes straight from the wrapped service and is not wrapped again.
        // Overrides in a subclass of this proxy therefore do not apply to calls made on the
        // subset.
        return original.getSurveyMeasurementServiceSubset(subsetSurveyTrackIds);
    }

    @Override
    public Set<UUID> getActiveLogicalSignalSourceIdSet(RadioTechnology radioTechnology) {
        // The set object is the one the wrapped service returns. If it is mutable, a caller
        // changing it changes that same object.
        return original.getActiveLogicalSignalSourceIdSet(radioTechnology);
    }

    @Override
    public Iterator<RadioProperties> allRadioProperties() {
        return original.allRadioProperties();
    }

    @Override
    public Iterator<AntennaType> allAntennaTypes() {
        return original.allAntennaTypes();
    }

    @Override
    public Iterator<PhysicalSignalSourceAntennaProperties> allPhysicalSignalSourceAntennaProperties() {
        return original.allPhysicalSignalSourceAntennaProperties();
    }

    @Override
    public Iterator<PingSession> allPingSessions() {
        return original.allPingSessions();
    }

    @Override
    public Iterator<ThroughputSession> allThroughputSessions() {
        return original.allThroughputSessions();
    }

    @Override
    public Iterator<AssociationInterval> allAssociationIntervals() {
        return original.allAssociationIntervals();
    }

    @Override
    public Set<UUID> getLogicalSignalSourceIdsInSurvey(RadioTechnology radioTechnology, UUID surveyTrackId) {
        return original.getLogicalSignalSourceIdsInSurvey(radioTechnology, surveyTrackId);
    }

    @Override
    public Iterator<HoleInFloor> allHoleInFloors() {
        return original.allHoleInFloors();
    }

    @Override
    public Iterator<SpectrumSweep> allSpectrumSweepsForSurveyRoute(UUID surveyRouteId) {
        // Takes a UUID route ID, while allSpectrumSessionInfosForRoute below takes a long. Neither
        // is converted into the other here.
        return original.allSpectrumSweepsForSurveyRoute(surveyRouteId);
    }

    @Override
    public Iterator<SpectrumMeasurementSessionInfo> allSpectrumMeasurementSessionInfosForRoute(long surveyRouteId) {
        // The long route ID is forwarded as is. Callers holding a UUID route ID must use the sweep
        // method above instead.
        return original.allSpectrumMeasurementSessionInfosForRoute(surveyRouteId);
    }

    @Override
    public double getReceiverHeightM() {
        // The value is not cached, so a change in the wrapped service shows up on the next call.
        return original.getReceiverHeightM();
    }

    @Override
    public Stream<BluetoothDeviceProperties> allBluetoothDeviceProperties() {
        // The Stream belongs to the wrapped service. A Java stream can be consumed only once, so
        // each consumer needs its own call.
        return original.allBluetoothDeviceProperties();
    }

    @Override
    public RssiConversionFunctionSet getPredictionNormalization() {
        return original.getPredictionNormalization();
    }

    @Override
    public DomainToModelIdMapper getDomainToModelIdMapper() {
        // The mapper is shared with the wrapped service, so lookups through it give the same
        // answers the wrapped service would give.
        return original.getDomainToModelIdMapper();
    }

    @Override
    public double getSlotSizeFor(long mapId) {
        // The map ID is forwarded without checking that such a map exists. How an unknown ID is
        // handled is left to the wrapped service.
        return original.getSlotSizeFor(mapId);
    }

    @Override
    public Stream<DetectedInterfererEvent> detectedInterfererEventsFor(UUID surveyRouteId) {
        // Like the other Stream getters, each call yields a fresh stream from the wrapped service
        // that must be consumed once.
        return original.detectedInterfererEventsFor(surveyRouteId);
    }

    @Override
    public Stream<GenericInterferer> allInterferers() {
        return original.allInterferers();
    }

    @Override
    public ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue getInputExtrapolationMode() {
        return original.getInputExtrapolationMode();
    }

	@Override
	public Iterable<BleScanningDevice> allBleScanningDevices() {
		// Returns an Iterable rather than an Iterator, as the interface declares. The object is
		// the wrapped service's own.
		return original.allBleScanningDevices();
	}

	@Override
	public Iterator<BleSignalStrengthMeasurement> allBleSignalStrengthMeasurements(UUID surveyTrackId) {
		// Forwards the track ID for BLE measurements the same way
		// allWifiSignalStrengthMeasurements does for Wi-Fi measurements.
		return original.allBleSignalStrengthMeasurements(surveyTrackId);
	}
}
