/*
 * Copies the contents of one site-survey domain into the target domain held here: maps (with
 * images), access points, zones, surveys, walls, rails, coverage areas, infrared transmitters,
 * buildings and alignment axes. merge drives the whole run in a fixed order; maps come first
 * because every later step finds each copy's map through originalToMergedMap, the shared table
 * filled by addMapToDomain. Antenna and wall types are merged before the radios and segments that
 * refer to them, and points before the segments and links that join them. Access point groups are
 * reset at the end, and positions re-estimated when either domain had placed measured access
 * points.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AbstractRadio;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.MeasurementGroupResetOperation;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.infrared.InfraredTransmitter;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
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
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.service.building.BuildingService;
import com.sellenia.sitesurvey.service.infrared.InfraredTransmitterService;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.ImageResource;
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

/**
 * The map table is never cleared, so entries from an earlier merge call stay in it for later ones.
 */
public class DomainMerger {

    private final SiteSurveyDomain domain;
    private final BinaryStore binaryStore;
    /**
     * Keys are maps of the source domain and values their copies in the target domain; filled by
     * addMapToDomain and read by getMergedMap and by survey copying.
     */
    private final Map<com.sellenia.survey.model.map.Map, com.sellenia.survey.model.map.Map> originalToMergedMap;
    /**
     * Built over the target's antenna repository; once its merge has run it translates source
     * antenna IDs into target IDs for copyRadio.
     */
    private final AntennaTypeMerger antennaTypeMerger;
    private final AccessPointService accessPointService;
    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final ImageManager imageManager;
    private final InfraredTransmitterService infraredTransmitterService;
    private final BuildingService buildingService;

    /**
     * Only stores its collaborators and builds the empty map table and the antenna merger; nothing
     * is copied until merge is called.
     */
    public DomainMerger(SiteSurveyDomain domain,
            BinaryStore binaryStore,
            AccessPointService accessPointService,
            AccessPointPositionEstimator accessPointPositionEstimator,
            ImageManager imageManager,
            InfraredTransmitterService infraredTransmitterService,
            BuildingService buildingService) {
        this.domain = domain;
        this.binaryStore = binaryStore;
        this.accessPointService = accessPointService;
        this.accessPointPositionEstimator = accessPointPositionEstimator;
        this.infraredTransmitterService = infraredTransmitterService;
        this.imageManager = imageManager;
        this.buildingService = buildingService;
        this.originalToMergedMap =
                new HashMap<com.sellenia.survey.model.map.Map, com.sellenia.survey.model.map.Map>();
        this.antennaTypeMerger = new AntennaTypeMerger(domain.getAntennaTypeRepository());
    }

    public void merge(SiteSurveyDomain mergedDomain)
            throws IOException,
                RecordNotFoundException,
                ImageManagerException,
                ImageLoaderException {
        // Checked over both domains before anything is copied: if either already has a measured
        // radio whose access point has a known position, positions are re-estimated after the
        // merge.
        boolean measuredApsHavePosition = anyMeasuredApsPlacedIn(domain);
        if (!measuredApsHavePosition) {
            measuredApsHavePosition = anyMeasuredApsPlacedIn(mergedDomain);
        }

        // Antenna types go first so that copyRadio can resolve each simulated radio's antenna to
        // its target counterpart.
        antennaTypeMerger.merge(mergedDomain.getAntennaTypeRepository().listAll());

        // Maps must be merged before every step below; an unmerged map would make getMergedMap
        // place copies on NullMap.
        mergeMaps(mergedDomain);
        mergeAccessPoints(mergedDomain);
        mergeZones(mergedDomain);
        mergeSurveys(mergedDomain);
        mergeWalls(mergedDomain);
        mergeRails(mergedDomain);
        mergeCoverageAreas(mergedDomain);
        mergeInfraredTransmitters(mergedDomain);
        mergeBuildings(mergedDomain);
        mergeAlignmentAxes(mergedDomain);

        // Runs after every access point has been copied, so the grouping reset sees the combined
        // repository.
        new MeasurementGroupResetOperation(
                accessPointService.getGroupingLogicFactory(),
                accessPointService.getCompositeAccessPointRepository(),
                accessPointService.getMyAccessPointsGroup()).run();

        // The flag reflects both domains as they were before copying, since it was computed before
        // any merge step ran.
        if (measuredApsHavePosition) {
            accessPointPositionEstimator.placeAccessPoints();
        }
    }

    /**
     * Rebuilds each source axis by name in the target, then re-creates each of its map positions
     * on the matching merged map; the axis is added before its positions are set.
     */
    private void mergeAlignmentAxes(SiteSurveyDomain mergedDomain) {
        for (AlignmentAxis each : mergedDomain.getAlignmentAxisRepository().listAll()) {
            AlignmentAxis newAxis = new AlignmentAxis(each.getName());
            domain.getAlignmentAxisRepository().add(newAxis);
            for (Position eachPosition : Elements.of(each.allMapPositions())) {
                com.sellenia.survey.model.map.Map mergedMap = getMergedMap(eachPosition.getMap());
                newAxis.setPosition(mergedMap.createPosition(eachPosition.getPoint()));
            }
        }
    }

    private void mergeBuildings(SiteSurveyDomain mergedDomain) {

        // Source floor type to the target floor type that replaces it, either a reused match or a
        // new copy.
        Map<FloorType, FloorType> odlToNewFloorType = new HashMap<FloorType, FloorType>();

        // Reuse an existing floor type with the same name and attenuation, otherwise copy it
        for (FloorType each : mergedDomain.getFloorTypeRepository().listAll()) {
            // A copy added earlier in this loop is already in the target repository, so a second
            // source type with the same name and attenuation reuses that copy instead of making
            // another.
            FloorType similarType = getFloorTypeSimilarTo(each);
            if (similarType == null) {
                FloorType copy = each.copy();
                domain.getFloorTypeRepository().add(copy);
                odlToNewFloorType.put(each, copy);
            } else {
                odlToNewFloorType.put(each, similarType);
            }
        }

        // Buildings and floors are made through BuildingService, and each floor takes the merged
        // map, height and mapped floor type of its source floor.
        for (Building each : mergedDomain.getBuildingRepository().listAll()) {
            Building newBuilding = buildingService.newBuilding();
            newBuilding.setName(each.getName());
            for (Floor eachFloor : Elements.of(each.getFloors())) {
                com.sellenia.survey.model.map.Map mergedMap = getMergedMap(eachFloor.getMap());
                Floor floor = buildingService.newFloor(newBuilding);
                floor.setMap(mergedMap);
                floor.setHeight(eachFloor.getHeight());
                FloorType floorType = odlToNewFloorType.get(eachFloor.getFloorType());
                // Null means the floor uses a type absent from the source repository's list; that
                // is raised as a programming error rather than skipped.
                if (floorType == null) {
                    throw new ProgrammingError("old floortype->new foortype mapping does not exist");
                }
                floor.setFloorType(floorType);
            }
        }
    }

    /**
     * Linear scan of the target's floor types; returns the first whose name and attenuation both
     * equal the given type's, or null when none does.
     */
    private FloorType getFloorTypeSimilarTo(FloorType type) {
        for (FloorType each : domain.getFloorTypeRepository().listAll()) {
            if (each.getName().equals(type.getName())
                    && each.getFloorAttenuation().equals(type.getFloorAttenuation())) {
                return each;
            }
        }
        return null;
    }

    private void mergeInfraredTransmitters(SiteSurveyDomain mergedDomain) {
        // Each transmitter becomes a new object; its identifier is carried over only when the
        // target does not already use it, otherwise this code does not set the copy's identifier.
        for (InfraredTransmitter each : Elements.of(mergedDomain.getInfraredTransmitterRepository().findAll())) {
            InfraredTransmitter copy = new InfraredTransmitter();
            if (!infraredTransmitterService.isIdentifierAllreadyUsed(each.getIdentifier())) {
                copy.setIdentifier(each.getIdentifier());
            }
            com.sellenia.survey.model.map.Map map = getMergedMap(each.getPosition().getMap());
            copy.setPosition(map.createPosition(each.getPosition().getPoint()));
            domain.getInfraredTransmitterRepository().add(copy);
        }
    }

    private void mergeCoverageAreas(SiteSurveyDomain mergedDomain) {
        // The area is rebuilt from its polygon on the merged map rather than reusing the source
        // area object.
        for (CoverageArea each : Elements.of(mergedDomain.getCoverageAreaRepository().findAll())) {
            com.sellenia.survey.model.map.Map map = getMergedMap(each.getMap());
            domain.getCoverageAreaRepository().add(new CoverageArea(
                    map.createArea(each.getArea().asPolygon())));
        }
    }

    /**
     * The parameter shadows the domain field, so either domain can be checked. Returns true on the
     * first measured radio whose owning access point has a position that is not unknown, false
     * when there is none.
     */
    private boolean anyMeasuredApsPlacedIn(SiteSurveyDomain domain) {
        for (DefaultRadio each : Elements.of(domain.getCompositeAccessPointRepository().findAllMeasuredRadios())) {
            if (!each.getOwner().getPosition().isUnknown()) {
                return true;
            }
        }
        return false;
    }

    private void mergeMaps(SiteSurveyDomain mergedDomain)
            throws IOException,
                RecordNotFoundException,
                ImageManagerException,
                ImageLoaderException {
        for (com.sellenia.survey.model.map.Map map : mergedDomain.getMapRepository().listAll()) {
            addMapToDomain(map);
        }
    }

    private void mergeAccessPoints(SiteSurveyDomain mergedDomain) {
        AccessPointsGroup myAccessPointsGroup = mergedDomain.getMyAccessPointsGroup();

        // An access point counts as mine when any one of its radios is in the source domain's own
        // group; e.g. two radios with only one of them grouped still gives isMy true.
        for (CompositeAccessPoint accessPoint : mergedDomain.getCompositeAccessPointRepository().listAll()) {
            boolean isMy = false;
            for (Radio each : accessPoint.getRadios()) {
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

    private void mergeSurveys(SiteSurveyDomain mergedDomain)
            throws IOException {
        for (Survey survey : mergedDomain.getSurveyRepository().listAll()) {
            addSurveyToDomain(survey);
        }
    }

    /**
     * The original is registered against its copy first, so later lookups find it; the image is
     * then copied into the binary store under the copy's ID.
     */
    private void addMapToDomain(com.sellenia.survey.model.map.Map map)
            throws IOException,
                RecordNotFoundException,
                ImageManagerException,
                ImageLoaderException {
        com.sellenia.survey.model.map.Map mapCopy = map.copy();
        setMergedMap(map, mapCopy);
        domain.getMapRepository().add(mapCopy);

        mapCopy.setImageResource(createCopyOfImageResource(map.getImageResource(), mapCopy.getId()));
    }

    private void addAccessPointToDomain(CompositeAccessPoint accessPoint, boolean isMy) {
        // The point is kept and only the map is swapped for its merged counterpart.
        com.sellenia.survey.model.map.Map originalMap = accessPoint.getPosition().getMap();
        com.sellenia.survey.model.map.Map newMap = getMergedMap(originalMap);
        Position newPosition = newMap.createPosition(accessPoint.getPosition().getPoint());
        copyAccessPoint(accessPoint, newPosition, isMy);
    }

    /**
     * Radios are copied first and wrapped in a new composite; name, description and position are
     * set before the copy is added, and it joins the target's own group only when isMy is set.
     */
    private void copyAccessPoint(CompositeAccessPoint accessPoint, Position newPosition, boolean isMy) {
        List<Radio> newRadios = copyRadios(accessPoint.getRadios());
        CompositeAccessPoint accessPointCopy = CompositeAccessPoint.withRadios(newRadios);
        accessPointCopy.setName(accessPoint.getName());
        accessPointCopy.setDescription(accessPoint.getDescription());
        accessPointCopy.setPosition(newPosition);
        domain.getCompositeAccessPointRepository().add(accessPointCopy);
        if (isMy) {
            domain.getMyAccessPointsGroup().add(accessPointCopy);
        }
    }

    private List<Radio> copyRadios(List<Radio> accessPoints) {
        List<Radio> radios = new ArrayList<Radio>();
        for (Radio each : accessPoints) {
            radios.add(copyRadio(each));
        }
        return radios;
    }

    /**
     * Simulated radios get their antenna swapped for the target's merged antenna type; any other
     * radio must be an AbstractRadio, as the cast throws ClassCastException otherwise.
     */
    private Radio copyRadio(Radio radio) {
        if (radio instanceof SimulatedRadio) {
            SimulatedRadio simulatedAccessPoint = (SimulatedRadio) radio;
            AntennaType antennaType = antennaType(simulatedAccessPoint.getAntennaType());
            SimulatedRadio copy = (SimulatedRadio) simulatedAccessPoint.copy();
            copy.setAntenna(antennaType);
            return copy;
        } else {
            return ((AbstractRadio) radio).copy();
        }
    }

    /**
     * Translates the source antenna's ID through antennaTypeMerger, which only works after
     * antennaTypeMerger.merge has run in merge.
     */
    private AntennaType antennaType(AntennaType originalAntennaType) {
        ID id = antennaTypeMerger.idForEntity(originalAntennaType.getId());
        AntennaType resultType = domain.getAntennaTypeRepository().get(id);
        return resultType;
    }

    private void addZoneToDomain(Zone zone) {
        com.sellenia.survey.model.map.Map originalMap = zone.getMap();
        com.sellenia.survey.model.map.Map mergedMap = getMergedMap(originalMap);
        Zone zoneCopy = zone.copyOnMap(mergedMap);
        domain.getZoneRepository().add(zoneCopy);
    }

    /**
     * Wall points are copied first to fill the point table that segment copying needs; wall types
     * are merged before segments so each segment's type can be looked up by its translated ID.
     */
    private void mergeWalls(SiteSurveyDomain mergedDomain) {
        Map<WallPoint, WallPoint> originalToMergedWallPoint = new HashMap<WallPoint, WallPoint>();

        mergeWallPoints(mergedDomain, originalToMergedWallPoint);

        WallTypeMerger typeMerger = new WallTypeMerger(domain.getWallTypeRepository());
        typeMerger.merge(mergedDomain.getWallTypeRepository().listAll());

        mergeWallSegments(mergedDomain, originalToMergedWallPoint, typeMerger);
    }

    private void mergeWallSegments(SiteSurveyDomain mergedDomain,
            Map<WallPoint, WallPoint> originalToMergedWallPoint,
            WallTypeMerger typeMerger) {
        WallTypeRepository repository = domain.getWallTypeRepository();

        for (WallSegment each : mergedDomain.getWallSegmentRepository().listAll()) {
            // Each segment's type is fetched from the target repository by the ID that typeMerger
            // assigns to the source type.
            WallType type = repository.get(typeMerger.idForEntity(each.getType().getId()));
            domain.getWallSegmentRepository().add(
                    each.copy(originalToMergedWallPoint, type));
        }
    }

    private void mergeWallPoints(SiteSurveyDomain mergedDomain,
            Map<WallPoint, WallPoint> originalToMergedWallPoint) {
        WallPointRepository repository = mergedDomain.getWallPointRepository();
        // Each copy is recorded against its source point so that mergeWallSegments can rewire
        // segment ends.
        for (WallPoint each : repository.listAll()) {
            WallPoint wallPoint = each.copyOnMap(
                    getMergedMap(each.getPosition().getMap()));
            domain.getWallPointRepository().add(wallPoint);
            originalToMergedWallPoint.put(each, wallPoint);
        }
    }

    /**
     * Order matters: rail points before segments, which are copied through the point table, and
     * both points and open spaces before links, which look up both tables.
     */
    private void mergeRails(SiteSurveyDomain mergedDomain) {

        Map<RailPoint, RailPoint> originalToMergedRailPoint = new HashMap<RailPoint, RailPoint>();

        mergeRailPoints(mergedDomain.getRailModel(), originalToMergedRailPoint);

        mergeRailSegments(mergedDomain.getRailModel(), originalToMergedRailPoint);

        Map<OpenSpace, OpenSpace> originalToMergedOpenSpace = new HashMap<OpenSpace, OpenSpace>();
        mergeOpenSpaces(mergedDomain.getRailModel(), originalToMergedOpenSpace);

        mergeLinks(mergedDomain.getRailModel(), originalToMergedRailPoint, originalToMergedOpenSpace);
    }

    private void mergeLinks(RailModel railModel, Map<RailPoint, RailPoint> originalToMergedRailPoint,
            Map<OpenSpace, OpenSpace> originalToMergedOpenSpace) {
        Iterator<RailPointOpenSpaceLink> iter = railModel.findAllLinks();
        while (iter.hasNext()) {
            RailPointOpenSpaceLink each = iter.next();
            // Each link is rebuilt between the copies of its rail point and open space found in
            // the two tables.
            RailPoint railPoint = originalToMergedRailPoint.get(each.getRailPoint());
            OpenSpace openSpace = originalToMergedOpenSpace.get(each.getOpenSpace());
            domain.getRailModel().addLink(new RailPointOpenSpaceLink(railPoint, openSpace));
        }
    }

    private void mergeOpenSpaces(RailModel railModel,
            Map<OpenSpace, OpenSpace> originalToMergedOpenSpace) {
        Iterator<OpenSpace> iter = railModel.findAllOpenSpaces();
        while (iter.hasNext()) {
            OpenSpace each = iter.next();
            OpenSpace newOpenSpace = each.copyOnMap(getMergedMap(each.getArea().getMap()));
            originalToMergedOpenSpace.put(each, newOpenSpace);
            domain.getRailModel().addOpenSpace(newOpenSpace);
        }
    }

    private void mergeRailSegments(RailModel railModel,
            Map<RailPoint, RailPoint> originalToMergedRailPoint) {
        Iterator<RailSegment> railSegmentIter = railModel.findAllRailSegments();
        while (railSegmentIter.hasNext()) {
            RailSegment each = railSegmentIter.next();
            RailSegment newRailSegment = each.copy(originalToMergedRailPoint);
            domain.getRailModel().addRailSegment(newRailSegment);
        }
    }

    private void mergeRailPoints(RailModel railModel,
            Map<RailPoint, RailPoint> originalToMergedRailPoint) {
        Iterator<RailPoint> railPointIter = railModel.findAllRailPoints();
        while (railPointIter.hasNext()) {
            RailPoint each = railPointIter.next();
            RailPoint newRailPoint = each.copyOnMap(getMergedMap(each.getPosition().getMap()));
            originalToMergedRailPoint.put(each, newRailPoint);
            domain.getRailModel().addRailPoint(newRailPoint);
        }
    }

    /**
     * Copies the survey with the whole map table, so maps must already be merged; the copy is
     * packed into the target's binary store after it joins the repository.
     */
    private void addSurveyToDomain(Survey survey)
            throws IOException {
        Survey surveyCopy = survey.copyOnMaps(originalToMergedMap);
        domain.getSurveyRepository().add(surveyCopy);
        surveyCopy.pack(binaryStore);
    }

    private void setMergedMap(com.sellenia.survey.model.map.Map originalMap,
            com.sellenia.survey.model.map.Map mergedMap) {
        originalToMergedMap.put(originalMap, mergedMap);
    }

    // Falls back to NullMap when the original map was not merged
    private com.sellenia.survey.model.map.Map getMergedMap(com.sellenia.survey.model.map.Map originalMap) {
        com.sellenia.survey.model.map.Map map = originalToMergedMap.get(originalMap);
        if (map == null) {
            return NullMap.INSTANCE;
        } else {
            return map;
        }
    }

    /**
     * Streams the original image bytes into the store entry for mapId with the original's format
     * suffix, then loads the new image back from that entry, so the returned resource reads from
     * this store and not the source.
     */
    private ImageResource createCopyOfImageResource(ImageResource originalImageResource, ID mapId)
            throws RecordNotFoundException,
                IOException,
                ImageManagerException,
                ImageLoaderException {
        OutputStream outputStream =
                binaryStore.openMapImageOutputStream(mapId,
                        originalImageResource.getImageFormatSuffix());
        try {
            IOUtils.copy(originalImageResource.openInputStream(), outputStream);
        } finally {
            // Closed in finally so the store entry's stream is released even when the copy fails.
            outputStream.close();
        }
        return imageManager.newImageFromStream(binaryStore.openMapImageInputStream(mapId));
    }
}
