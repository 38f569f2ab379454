/*
 * Copies every map, access point, zone, survey, wall and rail element of a second site-survey
 * domain into the domain given at construction. Maps are copied first and recorded in an
 * original-to-copy table, and each later step looks up the copy of the map its element sat on,
 * falling back to NullMap when no copy was recorded. Antenna and wall types pass through mergers
 * that translate a source type ID into the ID of a type in the target domain, so copied radios and
 * wall segments refer to target entities. Wall and rail points are copied before the segments and
 * links that reference them, through lookup tables built during the same call. After copying,
 * measurement groups are reset, and access points are placed by estimation if either domain had a
 * measured radio with a known position.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AbstractAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.DefaultAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedAccessPoint;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.walls.WallPoint;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.sitesurvey.project.reader.BinaryStoreMapImageResource;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.service.accesspoint.MeasurementGroupResetOperation;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.UnknownImageFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.Position;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DomainMerger {

    private final SiteSurveyDomain domain;
    private final BinaryStore binaryStore;
    /**
     * Filled by addMapToDomain as each source map is copied, then read by getMergedMap and passed
     * whole to Survey.copyOnMaps. It lives as long as this merger, so a second merge call would
     * still see the maps recorded by the first.
     */
    private final Map<com.sellenia.survey.model.map.Map,com.sellenia.survey.model.map.Map> originalToMergedMap;
    /**
     * Built on the target domain's antenna repository. Its merge must run before any radio is
     * copied, because antennaType asks it for the target ID of each source antenna type.
     */
    private final AntennaTypeMerger antennaTypeMerger;
    
    private final AccessPointService accessPointService;
    private final AccessPointPositionEstimator accessPointPositionEstimator;

    public DomainMerger(SiteSurveyDomain domain, BinaryStore binaryStore,
            AccessPointService accessPointService, AccessPointPositionEstimator accessPointPositionEstimator) {
        this.domain = domain;
        this.binaryStore = binaryStore;
        this.accessPointService = accessPointService;
        this.accessPointPositionEstimator = accessPointPositionEstimator;
        this.originalToMergedMap = new HashMap<com.sellenia.survey.model.map.Map,com.sellenia.survey.model.map.Map>();
        this.antennaTypeMerger = new AntennaTypeMerger(domain.getAntennaTypeRepository());
    }

    public void merge(SiteSurveyDomain mergedDomain)
    throws IOException, UnknownImageFormatException, RecordNotFoundException {
        // Checked before anything is copied, so only placements already present in the two domains
        // count. The target domain is checked first, and the source domain only when the target
        // has no placed measured radio.
        boolean measuredApsHavePosition = anyMeasuredApsPlacedIn(domain);
        if (!measuredApsHavePosition) {
            measuredApsHavePosition = anyMeasuredApsPlacedIn(mergedDomain);
        }

        // Antenna types are merged ahead of access points because copyRadio resolves simulated
        // radios' antennas through this merger.
        antennaTypeMerger.merge(mergedDomain.getAntennaTypeRepository().listAll());
        // Maps must be copied first: access points, zones, surveys, walls and rails all find their
        // map copy in originalToMergedMap. An element whose map was not copied would be placed on
        // NullMap.
        mergeMaps(mergedDomain);
        mergeAccessPoints(mergedDomain);
        mergeZones(mergedDomain);
        mergeSurveys(mergedDomain);
        mergeWalls(mergedDomain);
        mergeRails(mergedDomain);
        
        // The reset runs once every radio has been copied in. Position estimation follows only
        // when the earlier check found a placed measured radio.
        new MeasurementGroupResetOperation(accessPointService).run();
        if (measuredApsHavePosition) {
            accessPointPositionEstimator.placeAccessPoints();
        }
    }

    /**
     * Returns true at the first measured radio whose owning access point has a known position. A
     * domain with no measured radios gives false. The parameter hides the field of the same name,
     * so the domain passed in is the one examined.
     */
    private boolean anyMeasuredApsPlacedIn(SiteSurveyDomain domain) {
        for (DefaultAccessPoint each : Elements.of(domain.getCompositeAccessPointRepository().findAllMeasuredRadios())) {
            if (!each.getOwner().getPosition().isUnknown()) {
                return true;
            }
        }
        return false;
    }

    private void mergeMaps(SiteSurveyDomain mergedDomain)
    throws IOException, UnknownImageFormatException, RecordNotFoundException {
        for (com.sellenia.survey.model.map.Map map : mergedDomain.getMapRepository().listAll()) {
            addMapToDomain(map);
        }
    }

    private void mergeAccessPoints(SiteSurveyDomain mergedDomain) {
        AccessPointsGroup myAccessPointsGroup = mergedDomain.getMyAccessPointsGroup();
        for (CompositeAccessPoint accessPoint : mergedDomain.getCompositeAccessPointRepository().listAll()) {
            // The copy joins the target's own group if any one of its radios is listed in the
            // source domain's own group. The loop does not stop at the first match, but the result
            // is the same.
            boolean isMy = false;
            for (AccessPoint each : accessPoint.getAccessPoints()) {
                if (myAccessPointsGroup.listRadios().contains(each)) {
                    isMy = true;
                }
            }
            addAccessPointToDomain(accessPoint, isMy);
        }
    }

    private void mergeZones(SiteSurveyDomain mergedDomain) {
        for (Zone zone : mergedDomain.getZoneRepository().listAll()) {
            addZoneToDomain(zone);
        }
    }

    private void mergeSurveys(SiteSurveyDomain mergedDomain) throws IOException {
        for (Survey survey : mergedDomain.getSurveyRepository().listAll()) {
            addSurveyToDomain(survey);
        }
    }

    private void addMapToDomain(com.sellenia.survey.model.map.Map map)
    throws IOException, UnknownImageFormatException, RecordNotFoundException {
        // The copy is recorded in the map table before anything else, so later steps can resolve
        // the source map to it. The image is written under the copy's ID only after the copy has
        // been added to the target repository.
        com.sellenia.survey.model.map.Map mapCopy = map.copy();
        setMergedMap(map, mapCopy);
        domain.getMapRepository().add(mapCopy);
        mapCopy.setImageResource(
                createCopyOfImageResource(map.getImageResource(), mapCopy.getId()));
    }

    private void addAccessPointToDomain(CompositeAccessPoint accessPoint, boolean isMy) {
        com.sellenia.survey.model.map.Map originalMap = accessPoint.getPosition().getMap();
        com.sellenia.survey.model.map.Map newMap = getMergedMap(originalMap);
        // The position keeps the same point coordinates but is rebuilt on the merged map. A source
        // map with no recorded copy gives a position on NullMap.
        Position newPosition = newMap.createPosition(accessPoint.getPosition().getPoint());
        copyAccessPoint(accessPoint, newPosition, isMy);
    }

    private void copyAccessPoint(
            CompositeAccessPoint accessPoint, Position newPosition, boolean isMy) {
        List<AccessPoint> newRadios = copyRadios(accessPoint.getAccessPoints());
        // The composite is rebuilt from freshly copied radios rather than shared ones. Name,
        // description and the new position are carried over, and the copy is added to the target
        // repository.
        CompositeAccessPoint accessPointCopy = CompositeAccessPoint.withRadios(newRadios);
        accessPointCopy.setName(accessPoint.getName());
        accessPointCopy.setDescription(accessPoint.getDescription());
        accessPointCopy.setPosition(newPosition);
        domain.getCompositeAccessPointRepository().add(accessPointCopy);
        if (isMy) {
            domain.getMyAccessPointsGroup().add(accessPointCopy);
        }
    }

    private List<AccessPoint> copyRadios(List<AccessPoint> accessPoints) {
        List<AccessPoint> radios = new ArrayList<AccessPoint>();
        for (AccessPoint each : accessPoints) {
            radios.add(copyRadio(each));
        }
        return radios;
    }

    /**
     * Simulated radios get their antenna swapped for the matching antenna type in the target
     * domain. Every other radio is cast to AbstractAccessPoint and copied unchanged.
     */
    private AccessPoint copyRadio(AccessPoint radio) {
        if (radio instanceof SimulatedAccessPoint) {
            SimulatedAccessPoint simulatedAccessPoint = (SimulatedAccessPoint) radio;
            AntennaType antennaType = antennaType(simulatedAccessPoint.getAntennaType());
            SimulatedAccessPoint copy = (SimulatedAccessPoint) simulatedAccessPoint.copy();
            copy.setAntenna(antennaType);
            return copy;
        }
        return ((AbstractAccessPoint) radio).copy();
    }

    private AntennaType antennaType(AntennaType originalAntennaType) {
        // The merger maps the source antenna type's ID to a target ID, and the type is fetched
        // from the target repository under that ID.
        ID id = antennaTypeMerger.idForEntity(originalAntennaType.getId());
        AntennaType resultType = (AntennaType) domain.getAntennaTypeRepository().get(id);
        return resultType;
    }

    private void addZoneToDomain(Zone zone) {
        com.sellenia.survey.model.map.Map originalMap = zone.getMap();
        com.sellenia.survey.model.map.Map mergedMap = getMergedMap(originalMap);
        Zone zoneCopy = zone.copyOnMap(mergedMap);
        domain.getZoneRepository().add(zoneCopy);
    }

    private void mergeWalls(SiteSurveyDomain mergedDomain) {
        // This table is filled by mergeWallPoints and lets each copied segment refer to the copied
        // points instead of the source points. Wall types are merged after the points and before
        // the segments, which need both.
        Map<WallPoint,WallPoint> originalToMergedWallPoint = new HashMap<WallPoint,WallPoint>();
        mergeWallPoints(mergedDomain, originalToMergedWallPoint);

        WallTypeMerger typeMerger = new WallTypeMerger(domain.getWallTypeRepository());
        typeMerger.merge(mergedDomain.getWallTypeRepository().listAll());
        mergeWallSegments(mergedDomain, originalToMergedWallPoint, typeMerger);
    }

    private void mergeWallSegments(
            SiteSurveyDomain mergedDomain,
            Map<WallPoint,WallPoint> originalToMergedWallPoint, WallTypeMerger typeMerger) {
        WallTypeRepository repository = domain.getWallTypeRepository();
        for (WallSegment each : mergedDomain.getWallSegmentRepository().listAll()) {
            // The segment's source wall type is resolved to the target type through the ID the
            // type merger assigned.
            WallType type = (WallType) repository.get(typeMerger.idForEntity(each.getType().getId()));
            domain.getWallSegmentRepository().add(each.copy(originalToMergedWallPoint, type));
        }
    }

    private void mergeWallPoints(
            SiteSurveyDomain mergedDomain,
            Map<WallPoint, WallPoint> originalToMergedWallPoint) {
        WallPointRepository repository = mergedDomain.getWallPointRepository();
        for (WallPoint each : repository.listAll()) {
            // Each point is copied onto the merged counterpart of its map and recorded against its
            // original, so the segments can find the copy later.
            WallPoint wallPoint = each.copyOnMap(getMergedMap(each.getPosition().getMap()));
            domain.getWallPointRepository().add(wallPoint);
            originalToMergedWallPoint.put(each, wallPoint);
        }
    }

    private void mergeRails(SiteSurveyDomain mergedDomain) {
        Map<RailPoint, RailPoint> originalToMergedRailPoint = new HashMap<RailPoint, RailPoint>();
        // Rail points must be copied first because segment copies are built through the point
        // table. Open spaces are copied before links because each link needs both the point table
        // and the open-space table.
        mergeRailPoints(mergedDomain.getRailModel(), originalToMergedRailPoint);
        mergeRailSegments(mergedDomain.getRailModel(), originalToMergedRailPoint);
        Map<OpenSpace, OpenSpace> originalToMergedOpenSpace = new HashMap<OpenSpace, OpenSpace>();
        mergeOpenSpaces(mergedDomain.getRailModel(), originalToMergedOpenSpace);
        mergeLinks(mergedDomain.getRailModel(), originalToMergedRailPoint, originalToMergedOpenSpace);
    }

    private void mergeLinks(RailModel railModel,
            Map<RailPoint, RailPoint> originalToMergedRailPoint,
            Map<OpenSpace, OpenSpace> originalToMergedOpenSpace) {
        Iterator<RailPointOpenSpaceLink> iter = railModel.findAllLinks();
        while (iter.hasNext()) {
            RailPointOpenSpaceLink each = iter.next();
            // Both ends of the link are translated through the tables filled by mergeRailPoints
            // and mergeOpenSpaces in this same call.
            RailPoint railPoint = originalToMergedRailPoint.get(each.getRailPoint());
            OpenSpace openSpace = originalToMergedOpenSpace.get(each.getOpenSpace());
            domain.getRailModel().addLink(new RailPointOpenSpaceLink(railPoint, openSpace));
        }
    }

    private void mergeOpenSpaces(RailModel railModel, Map<OpenSpace, OpenSpace> originalToMergedOpenSpace) {
        Iterator<OpenSpace> iter = railModel.findAllOpenSpaces();
        while(iter.hasNext()) {
            OpenSpace each = iter.next();
            // An open space's map comes from its area, and the copy is placed on that map's merged
            // counterpart.
            OpenSpace newOpenSpace = each.copyOnMap(getMergedMap(each.getArea().getMap()));
            originalToMergedOpenSpace.put(each, newOpenSpace);
            domain.getRailModel().addOpenSpace(newOpenSpace);
        }
    }

    private void mergeRailSegments(RailModel railModel, Map<RailPoint, RailPoint> originalToMergedRailPoint) {
        Iterator<RailSegment> railSegmentIter = railModel.findAllRailSegments();
        while (railSegmentIter.hasNext()) {
            RailSegment each = railSegmentIter.next();
            // The segment's end points are replaced with their copies through the table filled by
            // mergeRailPoints.
            RailSegment newRailSegment = each.copy(originalToMergedRailPoint);
            domain.getRailModel().addRailSegment(newRailSegment);
        }
    }

    private void mergeRailPoints(RailModel railModel, Map<RailPoint, RailPoint> originalToMergedRailPoint) {
        Iterator<RailPoint> railPointIter = railModel.findAllRailPoints();
        while (railPointIter.hasNext()) {
            RailPoint each = railPointIter.next();
            RailPoint newRailPoint = each.copyOnMap(getMergedMap(each.getPosition().getMap()));
            originalToMergedRailPoint.put(each, newRailPoint);
            domain.getRailModel().addRailPoint(newRailPoint);
        }
    }

    private void addSurveyToDomain(Survey survey) throws IOException {
        // The survey receives the whole map table so that each of its maps is translated. It is
        // added to the target and then packed into the binary store.
        Survey surveyCopy = survey.copyOnMaps(originalToMergedMap);
        domain.getSurveyRepository().add(surveyCopy);
        surveyCopy.pack(binaryStore);
    }

    private void setMergedMap(com.sellenia.survey.model.map.Map originalMap, com.sellenia.survey.model.map.Map mergedMap) {
        originalToMergedMap.put(originalMap, mergedMap);
    }

    private com.sellenia.survey.model.map.Map getMergedMap(com.sellenia.survey.model.map.Map originalMap) {
        com.sellenia.survey.model.map.Map map = originalToMergedMap.get(originalMap);
        // A null map and a map that was never copied both come back as NullMap.INSTANCE rather
        // than null, so callers can always build a position on the result.
        if (map == null) {
            return NullMap.INSTANCE;
        }
        return map;
    }

    private ImageResource createCopyOfImageResource(
            ImageResource originalImageResource, ID mapId)
    throws RecordNotFoundException, IOException, UnknownImageFormatException {
        // The stream writes into the binary store under the copied map's ID and the source image's
        // format suffix. It is closed in the finally block even when the copy fails.
        OutputStream originalInputStream = binaryStore.openMapImageOutputStream(mapId, originalImageResource.getImageFormatSuffix());
        try {
            IOUtils.copy(originalImageResource.openInputStream(), originalInputStream);
        } finally {
            originalInputStream.close();
        }
        // The returned resource reads the image back from the binary store by map ID, not from the
        // source resource.
        return new BinaryStoreMapImageResource(binaryStore, mapId);
    }

}
