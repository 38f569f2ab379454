/*
 * Each method forwards the same call to a wrapped ModelService and returns its iterators, streams,
 * sets and numbers unchanged, letting its exceptions pass through. The proxy keeps no state
 * besides the wrapped service and does no caching. That service sits in a protected, non-final
 * field, so a subclass can override chosen methods and leave the rest forwarding, or point the
 * field at another service. Every call reads the field at the moment it runs.
 */
package com.sellenia.modelservice.imp;

import com.sellenia.modelservice.AccessPointReplacement;
import com.sellenia.modelservice.AntennaType;
import com.sellenia.modelservice.Building;
import com.sellenia.modelservice.Context;
import com.sellenia.modelservice.ContextMeasurement;
import com.sellenia.modelservice.ContextRegion;
import com.sellenia.modelservice.ContextRelation;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.FloorMapAssociation;
import com.sellenia.modelservice.GlobalPositionMeasurement;
import com.sellenia.modelservice.GlobalProjection;
import com.sellenia.modelservice.InfraredTransmitterProperties;
import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapCircleRegion;
import com.sellenia.modelservice.MapPolygonRegion;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.modelservice.MapProjection;
import com.sellenia.modelservice.MapRegion;
import com.sellenia.modelservice.Material;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;
import com.sellenia.modelservice.PhysicalSignalSourceContext;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.Projection;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.modelservice.Rail;
import com.sellenia.modelservice.RailRegion;
import com.sellenia.modelservice.ReferencePoint;
import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.ScanningDevice;
import com.sellenia.modelservice.SignalMeasurement;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.SignalStatistics;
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
import com.sellenia.modelservice.ping.PingSession;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

/**
 * Special implementation for {@link ModelService} that acts as a proxy to
 * original implementation.
 *
 */
public class ModelServiceProxy implements ModelService {

    /**
     * Read on each call rather than captured, so replacing it from a subclass or this package
     * redirects all later calls; iterators already handed out stay the objects the earlier service
     * returned.
     */
    protected ModelService original;
    
    /**
     * No null check: a null service is accepted here and only fails with a NullPointerException on
     * the first forwarded call.
     */
    public ModelServiceProxy(ModelService original) {
        this.original = original; 
    }
    
    @Override
    public Iterator<Wall> allWalls() {
        // The caller gets the wrapped service's own iterator, not a wrapper or copy, so its remove
        // support and behaviour are whatever that service gives.
        return original.allWalls();
    }

    @Override
    public Iterator<Material> allMaterials() {
        return original.allMaterials();
    }

    @Override
    public Iterator<LinkPoint> allWallLinkPoints() {
        return original.allWallLinkPoints();
    }

    @Override
    public Iterator<Map> allOriginalMaps() {
        // Original maps and maps are two separate forwarded queries; the proxy never merges or
        // filters one into the other.
        return original.allOriginalMaps();
    }

    @Override
    public Iterator<Map> allMaps() {
        return original.allMaps();
    }

    @Override
    public Iterator<LinkPoint> allLinkPoints() {
        return original.allLinkPoints();
    }

    @Override
    public Iterator<Rail> allRails() {
        return original.allRails();
    }

    @Override
    public Iterator<Zone> allZones() {
        return original.allZones();
    }

    @Override
    public Iterator<ZoneLink> allZoneLinks() {
        return original.allZoneLinks();
    }

    @Override
    public Iterator<ReferencePoint> allReferencePoints() {
        return original.allReferencePoints();
    }

    /**
     * The general projection query and the map and global variants below each forward on their
     * own, so a subclass overriding one leaves the others reading straight from the wrapped
     * service.
     */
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
        // The returned stream belongs to the wrapped service's result; the proxy neither buffers
        // nor closes it, so the caller must close it, and an IOException from the wrapped call
        // reaches the caller unchanged.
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

    /**
     * Map, zone, polygon, circle, rail and target regions are separate calls; altering one kind in
     * a subclass does not alter the others.
     */
    @Override
    public Iterator<MapRegion> allMapRegions() {
        return original.allMapRegions();
    }

    @Override
    public Iterator<ZoneRegion> allZoneRegions() {
        return original.allZoneRegions();
    }

    @Override
    public Iterator<MapPolygonRegion> allMapPolygonRegions() {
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
    public Iterator<Survey> allSurveys() {
        return original.allSurveys();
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
    public Iterator<SignalMeasurement> allSignalMeasurements() {
        return original.allSignalMeasurements();
    }

    @Override
    public Iterator<Scanning> allScannings() {
        return original.allScannings();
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
    public double getAreaAccuracy() {
        // Scalar figures like this one are fetched from the wrapped service on every call, so
        // repeated reads can differ if that service changes; nothing is stored here.
        return original.getAreaAccuracy();
    }

    @Override
    public double getMapAccuracy() {
        return original.getMapAccuracy();
    }

    @Override
    public double getAveragePositioningError() {
        return original.getAveragePositioningError();
    }

    @Override
    public Iterator<SignalStrengthMeasurement> allSignalStrengthMeasurements() {
        return original.allSignalStrengthMeasurements();
    }

    /**
     * Logical and physical statistics are separate forwarded calls; a subclass wanting both
     * changed must override both.
     */
    @Override
    public Iterator<SignalStatistics> allLogicalSignalSourceStatistics() {
        return original.allLogicalSignalSourceStatistics();
    }

    @Override
    public Iterator<SignalStatistics> allPhysicalSignalSourceStatistics() {
        return original.allPhysicalSignalSourceStatistics();
    }

    @Override
    public Iterator<WlanAccessPointProperties> allWlanAccessPointProperties() {
        return original.allWlanAccessPointProperties();
    }

    @Override
    public Iterator<SignalSourceAssociation> allSignalSourceAssociations() {
        return original.allSignalSourceAssociations();
    }

    @Override
    public Iterator<PhysicalSignalSourcePosition> allPhysicalSignalSourcePositions() {
        return original.allPhysicalSignalSourcePositions();
    }

    @Override
    public double getQuality() {
        return original.getQuality();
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
    public Iterator<AccessPointReplacement> allAccessPointReplacements() {
        return original.allAccessPointReplacements();
    }

    @Override
    public SurveyMeasurementService getSurveyMeasurementServiceSubset(Set<Long> subsetSurveyIds) {
        // The caller's id set goes to the wrapped service as the same reference, with no copy or
        // validation, and the subset service it builds is returned as is.
        return original.getSurveyMeasurementServiceSubset(subsetSurveyIds);
    }

    @Override
    public Set<Long> getActiveLogicalSignalSourceIdSet() {
        // The wrapped service's set is returned directly; the proxy makes no defensive copy.
        return original.getActiveLogicalSignalSourceIdSet();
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
    public Iterator<InfraredTransmitterProperties> allInfraredTransmitterProperties() {
        return original.allInfraredTransmitterProperties();
    }

    @Override
    public Iterator<PhysicalSignalSourceContext> allPhysicalSignalSourceContexts() {
        return original.allPhysicalSignalSourceContexts();
    }

    @Override
    public InputStream openAlgorithmDataInputStream(String name) throws IOException {
        // The name is forwarded unchecked; as with openImageAsStream, the caller must close the
        // stream and any IOException passes straight through.
        return original.openAlgorithmDataInputStream(name);
    }

    @Override
    public Iterator<PingSession> allPingSessions() {
        // Ping sessions come from the same wrapped service as the rest of the model, so they
        // switch along with it when the field is replaced.
        return original.allPingSessions();
    }
}
