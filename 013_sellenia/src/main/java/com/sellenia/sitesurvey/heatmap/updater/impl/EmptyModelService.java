/*
 * Supplies a ModelService that holds no data: every query answers with an empty iterator, set,
 * list or stream, and the few scalar and settings getters answer with fixed defaults. This lets
 * code that needs a model run before real data exists, or without it. No method reads its
 * arguments and no call changes any state, so calls can come in any order and repeat with the same
 * result. The only field is an ID mapper made once per instance and returned as is; the shared
 * INSTANCE serves callers content to share that mapper, while the public constructor makes fresh
 * instances with their own.
 */
package com.sellenia.sitesurvey.heatmap.updater.impl;

import com.sellenia.commons.io.EmptyInputStream;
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
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.VisualizationResolutionSetting;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Neither the class nor its methods are final, so a subclass can override selected queries to feed
 * in chosen content while the rest stay empty.
 */
public class EmptyModelService implements ModelService {

    /**
     * One shared object can serve every caller, but all of them then share the same
     * DomainToModelIdMapper.
     */
    public static final EmptyModelService INSTANCE = new EmptyModelService();

    /**
     * Created in the constructor and returned unchanged by getDomainToModelIdMapper, so repeated
     * calls on one instance give the same mapper object.
     */
    private final DomainToModelIdMapper domainToModelIdMapper;

    public EmptyModelService() {
        this.domainToModelIdMapper = new DomainToModelIdMapper();
    }

    @Override
    public Iterator<Wall> allWalls() {
        // With Collections.emptyIterator, hasNext is false at once and next throws
        // NoSuchElementException, so a loop over walls runs zero times; every other
        // Collections.emptyIterator return below behaves the same way.
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<AttenuationArea> allAttenuationAreas() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<LinkPoint> allWallLinkPoints() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<Material> allMaterials() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<Floor> allFloors() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<FloorMapAssociation> allFloorMapAssociations() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<Building> allBuildings() {
        return Collections.emptyIterator();
    }

    @Override
    public Set<UUID> getActiveLogicalSignalSourceIdSet(RadioTechnology technology) {
        // The returned set is immutable, so a caller that tries to add IDs gets
        // UnsupportedOperationException and must copy it first; the technology argument is
        // ignored.
        return Collections.emptySet();
    }

    @Override
    public Iterator<WlanAccessPointProperties> allWlanAccessPointProperties() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<SignalSourceAssociation> allSignalSourceAssociations(RadioTechnology technology) {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<RadioProperties> allRadioProperties() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<PhysicalSignalSourcePosition> allPhysicalSignalSourcePositions() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<PhysicalSignalSourceAntennaProperties> allPhysicalSignalSourceAntennaProperties() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<AntennaType> allAntennaTypes() {
        return Collections.emptyIterator();
    }

    @Override
    public SurveyMeasurementService getSurveyMeasurementServiceSubset(Map<RadioTechnology, Set<UUID>> radioTechnologySetMap) {
        // Returns this object instead of a filtered copy, because a subset of an empty service is
        // itself empty; the technology-to-ID map is therefore never read.
        return this;
    }

    @Override
    public Iterator<Survey> allSurveys(RadioTechnology radioTechnology) {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<SignalStrengthMeasurement> allWifiSignalStrengthMeasurements(UUID surveyId) {
        // Gives no measurements for any survey ID, which fits because allSurveys never yields a
        // survey.
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<BleSignalStrengthMeasurement> allBleSignalStrengthMeasurements(UUID surveyId) {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<Scanning> allWifiScannings(UUID surveyId) {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<MapPositionMeasurement> allMapPositionMeasurements() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<GlobalPositionMeasurement> allGlobalPositionMeasurements() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<ContextMeasurement> allContextMeasurements() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<SurveyGroup> allSurveyGroups() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<SurveyGroupAssociation> allSurveyGroupAssociations() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<ScanningDevice> allScanningDevices() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<ZoneRegion> allZoneRegions() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<TargetRegion> allTargetRegions() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<RailRegion> allRailRegions() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<MapRegion> allMapRegions() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<MapMultiPolygonRegion> allMapPolygonRegions() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<MapMultiPolygonRegion> allOriginalMapPolygonRegions() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<MapCircleRegion> allMapCircleRegions() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<Context> allContexts() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<ContextRelation> allContextRelations() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<ContextRegion> allContextRegions() {
        return Collections.emptyIterator();
    }

    @Override
    public InputStream openImageAsStream(long imageId) throws IOException {
        // Returns the shared EmptyInputStream.INSTANCE for every imageId and raises no
        // IOException, so a missing image does not surface as an error here.
        return EmptyInputStream.INSTANCE;
    }

    @Override
    public Iterator<Zone> allZones() {
        return Collections.emptyIterator();
    }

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
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<Projection> allProjections() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<com.sellenia.modelservice.Map> allOriginalMaps() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<com.sellenia.modelservice.Map> allMaps() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<MapProjection> allMapProjections() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<GlobalProjection> allGlobalProjections() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<PingSession> allPingSessions() {
        // Uses the generic EmptyIterator.getInstance, so one call form serves the ping,
        // throughput, association-interval and hole-in-floor queries with their different element
        // types.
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

    @Override
    public Set<UUID> getLogicalSignalSourceIdsInSurvey(RadioTechnology wifi, UUID surveyId) {
        // The parameter is named wifi but accepts any RadioTechnology; every technology and survey
        // ID gets the same immutable empty set.
        return Collections.emptySet();
    }

    @Override
    public Iterator<HoleInFloor> allHoleInFloors() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<SpectrumSweep> allSpectrumSweepsForSurveyRoute(UUID routeId) {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<SpectrumMeasurementSessionInfo> allSpectrumMeasurementSessionInfosForRoute(long surveyId) {
        return Collections.emptyIterator();
    }

    @Override
    public double getReceiverHeightM() {
        // A fixed receiver height of 1.0, in metres by the method name, returned because no model
        // data exists to set it.
        return 1.0;
    }

    @Override
    public RssiConversionFunctionSet getPredictionNormalization() {
        // Returns the PropagationService constant for the no-normalization case instead of a set
        // built from model data.
        return PropagationService.NO_PREDICTION_NORMALIZATION;
    }

    @Override
    public Stream<BluetoothDeviceProperties> allBluetoothDeviceProperties() {
        // Stream.empty builds a new stream on each call, which matters because a stream can be
        // consumed only once; a cached stream would fail on its second use.
        return Stream.empty();
    }

    @Override
    public DomainToModelIdMapper getDomainToModelIdMapper() {
        return domainToModelIdMapper;
    }

    @Override
    public VisualizationResolutionSetting getGlobalAccuracySettingM() {
        // Uses the library's default resolution setting, since there are no model settings to
        // read.
        return VisualizationResolutionSetting.DEFAULT;
    }

    @Override
    public double getSlotSizeFor(long wallId) {
        // wallId is ignored: every wall, known or not, gets the default fill-distance slot size.
        return FillDistanceSetting.DEFAULT.getSlotSize();
    }

    @Override
    public Stream<DetectedInterfererEvent> detectedInterfererEventsFor(UUID interfererId) {
        return Stream.empty();
    }

    @Override
    public Stream<GenericInterferer> allInterferers() {
        return Stream.empty();
    }

    @Override
    public ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue getInputExtrapolationMode() {
        // Reports HYBRID as a fixed extrapolation mode rather than reading one from settings.
        return ExtrapolationModeEnumType.HYBRID;
    }

    @Override
    public Iterable<BleScanningDevice> allBleScanningDevices() {
        // Unlike the iterator methods, this returns an Iterable, and the immutable empty list can
        // be iterated any number of times.
        return Collections.emptyList();
    }
}
