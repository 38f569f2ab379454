/*
 * Turns the model held by a TopologyService, plus optional context data from a ContextService,
 * into a PositioningDataSet of maps, rails, zones and link points. build calls the loaders in a
 * fixed order, because each later step looks up entries that earlier steps put into the shared
 * HashMap fields, all keyed by model id. buildLinkPointData then visits each link point to tie its
 * rails and zones together, turning pixel offsets into centimetres with the map's pixels-per-meter
 * value. Maps, rails, zones and link points also get sequential short indices in iteration order,
 * and two maps lead from rail and zone indices back to ids. The public helpers read these fields,
 * so they only work after the loaders have filled them.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.Context;
import com.sellenia.modelservice.ContextRelation;
import com.sellenia.modelservice.ContextService;
import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapPolygonRegion;
import com.sellenia.modelservice.Rail;
import com.sellenia.modelservice.TopologyService;
import com.sellenia.modelservice.Zone;
import com.sellenia.modelservice.ZoneLink;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class TopologyBuilder {

    private boolean enabled = Defaults.strictMode;

    private int maxRetries = Defaults.minSamplesPerSlot;

    private double scaleFactor = Defaults.smoothingFactor;

    boolean flagA = Defaults.verbose;

    boolean flagB = Defaults.trace;

    boolean flagC = Defaults.debugOutput;

    boolean flagD = Defaults.legacyMode;

    boolean flagE = Defaults.checkInvariants;

    private float threshold = Defaults.learningRate;

    private float tolerance = Defaults.maxDistance;

    private short zoneRadius = Defaults.blockSize;

    private boolean flagG = Defaults.useCache;

    private short defaultDistance = Defaults.maxSamples;

    /**
     * Link point id to LinkPointState. loadLinkPoints fills it, loadRails and loadZones add rails
     * and zones to its states, and buildLinkPointData walks it twice.
     */
    HashMap linkPointNodes;

    /**
     * Zone id to TopologyItems, which gathers a zone's sources, targets and entry link points
     * across all link points until they are copied into that zone's TransmitterEntry.
     */
    HashMap zoneBuilders;

    /**
     * Map id to Map model, used wherever a pixels-per-meter value is needed.
     */
    HashMap maps;

    /**
     * Map id to AccessPointEntry, which carries the map's sequential index and scale. Other steps
     * read the index from it, and it goes into the result.
     */
    HashMap mapInfos;

    /**
     * Zone id to the TransmitterEntry built for that zone.
     */
    HashMap zoneNodes;

    /**
     * Rail id to the RailModel built for that rail.
     */
    HashMap railEdges;

    /**
     * Link point id to LinkPointResult. It is filled only in the second pass of
     * buildLinkPointData, after every link point has been wired.
     */
    HashMap linkPointResults;

    /**
     * Context id to ContextEntry. It is rebuilt only when build gets a ContextService.
     */
    HashMap contextNodes;

    /**
     * Context id to MapPolygonRegion. When several regions share a context id, the last one read
     * replaces the earlier ones.
     */
    HashMap contextRegions;

    /**
     * Sequential rail index, the value given to RailModel, back to rail id.
     */
    HashMap railIdsByIndex;

    /**
     * Sequential zone index, the value given to TransmitterEntry, back to zone id.
     */
    HashMap zoneIdsByIndex;

    /**
     * Map id to a LinkedList of the RailModels that touch that map. A rail whose ends lie on two
     * maps is listed under both.
     */
    HashMap railsByMap;

    /**
     * Set only by loadContexts. Without a ContextService it keeps its earlier value, which is null
     * on a new builder, and that value is what rails and zones receive.
     */
    RegionContextIndex contextIndex;

    private int unusedCounterA = 0;

    private int unusedCounterB = 0;

    /**
     * Holds the elapsed milliseconds of the whole build call, measured from its first step.
     */
    private long contextsBuildMillis;

    /**
     * Holds the elapsed milliseconds of buildLinkPointData alone.
     */
    private long linkPointsBuildMillis;

    private long unusedTimerA = 0L;

    private long unusedTimerB = 0L;

    private long unusedTimerC = 0L;

    private long unusedTimerD = 0L;

    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("com.sellenia.topology");

    /**
     * The loaders must run in this order. loadRails reads linkPointNodes and maps, loadZones reads
     * mapInfos and linkPointNodes, and buildLinkPointData needs all of them. Contexts come before
     * rails and zones because their models are handed contextIndex as they are created.
     */
    public PositioningDataSet build(
        TopologyService topologyService,
        ContextService contextService
    ) {
        long timer = System.currentTimeMillis();
        if (logger.isDebugEnabled())
            logger.debug("Building topology...");
        // Reset here rather than in a loader, so results from an earlier build call do not carry
        // over.
        linkPointResults = new HashMap();
        loadMaps(topologyService);
        // With a null service, the context maps and contextIndex are left as they were.
        if (contextService != null)
            loadContexts(contextService);
        loadLinkPoints(topologyService);
        loadRails(topologyService);
        loadZones(topologyService);
        buildLinkPointData();
        if (logger.isDebugEnabled())
            logger.debug("... ready!");
        contextsBuildMillis = System.currentTimeMillis() - timer;
        return new PositioningDataSet(
            mapInfos,
            railEdges,
            zoneNodes,
            linkPointResults,
            zoneIdsByIndex,
            railIdsByIndex,
            contextIndex
        );
    }

    /**
     * Works in three passes over the service's iterators. First it creates one ContextEntry per
     * context id, then it links entries for each relation, then it collects the regions and builds
     * the RegionContextIndex from both maps.
     */
    private void loadContexts(ContextService contextService) {
        Iterator contexts = contextService.allContexts();
        Iterator contextRelations = contextService.allContextRelations();
        Iterator mapPolygonRegions = contextService.allMapPolygonRegions();
        contextNodes = new HashMap();
        while(contexts.hasNext()) {
            Context context = (Context)contexts.next();
            contextNodes.put(
                context.getId(),
                new ContextEntry(context)
            );
        }
        // Each relation must name context ids returned by allContexts. An unknown id gives a null
        // entry, and the calls below throw NullPointerException.
        while(contextRelations.hasNext()) {
            ContextRelation relation = (ContextRelation)contextRelations.next();
            long subContextId = relation.getSubContextId();
            long superContextId = relation.getSuperContextId();
            ContextEntry subContext = (ContextEntry)contextNodes.get(
                subContextId
            );
            ContextEntry superContext = (ContextEntry)contextNodes.get(
                superContextId
            );
            // The sub entry records the super context id through addSortedTimestamp, and the super
            // entry records the sub id through addTimestamp, so each relation is stored on both
            // sides.
            subContext.addSortedTimestamp(superContext.getContext().getId());
            superContext.addTimestamp(subContext.getContext().getId());
        }
        contextRegions = new HashMap();
        while(mapPolygonRegions.hasNext()) {
            MapPolygonRegion mapPolygonRegion = (MapPolygonRegion)mapPolygonRegions
                .next();
            contextRegions.put(mapPolygonRegion
                .getContextId(), mapPolygonRegion);
        }
        contextIndex = new RegionContextIndex(contextRegions, contextNodes);
    }

    /**
     * Gives each map a short index in iteration order, starting at 0, and stores it in the map's
     * AccessPointEntry. Because the counter is a short, it wraps to negative values after 32767
     * maps.
     */
    private void loadMaps(TopologyService topologyService) {
        maps = new HashMap();
        railsByMap = new HashMap();
        mapInfos = new HashMap();
        short unusedCounterA = 0;
        Iterator allMaps = topologyService.allMaps();
        while(allMaps.hasNext()) {
            Map map = (Map)allMaps.next();
            String typeStr = map.getType().name();
            if (logger.isDebugEnabled())
                logger.debug("	According to ModelService Pixels / meter = "
                        + map.getPixelsPerMeter()
                        + " mapId=" + map.getId());
            maps.put(map.getId(), map);
            // A duplicate map id is only logged. maps and mapInfos take the later map while
            // railsByMap keeps its first list, and the index still advances. For ids A, B, A, map
            // A ends with index 2, B with index 1, and index 0 is left unused.
            if (railsByMap.get(map.getId()) == null)
                railsByMap.put(map.getId(), new LinkedList());
            else {
                if (logger.isDebugEnabled())
                    logger
                        .debug("Internal error @ iterateMaps(ModelService) : ModelService has a duplicate mapId");
            }
            int height = map.getHeight();
            int width = map.getWidth();
            if (logger.isDebugEnabled())
                logger.debug("	Height of the map is " + height
                        + " and the corresponding width is " + width);
            AccessPointEntry mapInfo = new AccessPointEntry(
                map.getId(),
                unusedCounterA,
                map.getPixelsPerMeter(),
                height,
                width,
                map.getName(),
                typeStr
            );
            mapInfos.put(map.getId(), mapInfo);
            unusedCounterA++;
        }
        // The logged count includes any duplicate ids.
        if (logger.isDebugEnabled())
            logger.debug("	According to ModelService there are "
                    + unusedCounterA + " maps");
    }

    /**
     * Needs loadLinkPoints and loadMaps to have run first: each rail's link point ids must be in
     * linkPointNodes, and their map ids must be in maps and railsByMap.
     */
    private void loadRails(TopologyService topologyService) {
        railEdges = new HashMap();
        railIdsByIndex = new HashMap();
        Iterator allRails = topologyService.allRails();
        short unusedCounterA = 0;
        while(allRails.hasNext()) {
            Rail rail = (Rail)allRails.next();
            LinkPointState linkPoint1Status = (LinkPointState)linkPointNodes
                .get(rail.getLinkPoint1Id());
            // At link point 1 the rail is stored as a start rail with direction BACKWARD. At link
            // point 2 it is stored as an end rail with direction FORWARD. If both ends are the
            // same link point, the second put leaves the direction FORWARD, and the rail appears
            // in both startRails and endRails.
            linkPoint1Status.railDirections.put(rail.getId(), Direction.BACKWARD);
            linkPoint1Status.rails.put(rail.getId(), rail);
            linkPoint1Status.startRails.put(rail.getId(), rail);
            LinkPointState linkPoint2Status = (LinkPointState)linkPointNodes
                .get(rail.getLinkPoint2Id());
            linkPoint2Status.railDirections.put(rail.getId(), Direction.FORWARD);
            linkPoint2Status.rails.put(rail.getId(), rail);
            linkPoint2Status.endRails.put(rail.getId(), rail);
            java.util.Map.Entry mapEntry;
            for(Iterator mapIter = maps.entrySet().iterator(); mapIter
                .hasNext();) {
                mapEntry = (java.util.Map.Entry)mapIter.next();
                Map map = (Map)mapEntry.getValue();
            }
            // The rail's scale comes from the map of its second link point.
            double pixelsPerMeter = ((com.sellenia.modelservice.Map)maps
                .get(
                    linkPoint2Status
                        .linkPoint.getMapId()
                )).getPixelsPerMeter();
            // The sequential counter becomes the rail's index, and railIdsByIndex records which
            // rail id it stands for.
            RailModel railModel = new RailModel(
                unusedCounterA,
                rail,
                pixelsPerMeter
            );
            railModel.setRegionIndex(contextIndex);
            railEdges.put(rail.getId(), railModel);
            long startMapId = ((LinkPointState)linkPointNodes.get(
                rail.getLinkPoint1Id()
            )).getLinkPoint().getMapId();
            long endMapId = ((LinkPointState)linkPointNodes.get(
                rail.getLinkPoint2Id()
            )).getLinkPoint().getMapId();
            ((LinkedList)railsByMap.get(
                startMapId
            )).add(
                railModel
            );
            // A rail within one map is added once. A rail between two maps is also added to the
            // end map's list.
            if (startMapId != endMapId)
                ((LinkedList)railsByMap.get(endMapId)).add(railModel);
            railIdsByIndex.put(unusedCounterA, rail.getId());
            unusedCounterA++;
        }
        if (logger.isDebugEnabled())
            logger.debug("	According to ModelService there are "
                    + unusedCounterA + " rails");
    }

    /**
     * zones is a local lookup from zone id to Zone, used only to resolve zone links below.
     */
    private void loadZones(TopologyService topologyService) {
        HashMap zones = new HashMap();
        zoneNodes = new HashMap();
        zoneBuilders = new HashMap();
        zoneIdsByIndex = new HashMap();
        short unusedCounterA = 0;
        Iterator allZones = topologyService.allZones();
        while(allZones.hasNext()) {
            Zone zone = (Zone)allZones.next();
            TopologyItems zoneBuilder = new TopologyItems(zone);
            zoneBuilders.put(zone.getId(), zoneBuilder);
            double pixelsPerMeter = ((com.sellenia.modelservice.Map)maps
                .get(zone.getMapId()))
                .getPixelsPerMeter();
            // The zone's map must already be in mapInfos from loadMaps; the zone index shares the
            // same counter pattern as maps and rails.
            short mapIdx = ((AccessPointEntry)mapInfos.get(
                zone
                    .getMapId()
            )).getIndex();
            // The zone's part area is narrowed to float. contextIndex is attached right after
            // construction.
            TransmitterEntry zoneNode = new TransmitterEntry(
                unusedCounterA, zone.getId(), zone.getPolygon(), zone
                .getMapId(), mapIdx, pixelsPerMeter, (float)zone
                .getPartArea()
            );
            zoneNode.setContextIndex(contextIndex);
            zoneNodes.put(zone.getId(), zoneNode);
            zoneIdsByIndex.put(unusedCounterA, zone.getId());
            zones.put(zone.getId(), zone);
            unusedCounterA++;
        }
        Iterator allZoneLinks = topologyService.allZoneLinks();
        int zoneLinkCount = 0;
        while(allZoneLinks.hasNext()) {
            ZoneLink zoneLink = (ZoneLink)allZoneLinks.next();
            // A negative link point id marks a link that is logged and skipped. Any other id must
            // be present in linkPointNodes.
            if (zoneLink.getLinkPointId() < 0L) {
                if (logger.isDebugEnabled())
                    logger.debug("Invalid zone Link: "
                            + zoneLink.getLinkPointId() + " z="
                            + zoneLink.getZoneId());
                continue;
            }
            LinkPointState linkPoint = (LinkPointState)linkPointNodes
                .get(zoneLink.getLinkPointId());
            Zone zone = (Zone)zones.get(zoneLink.getZoneId());
            // The link point's zones are keyed by zone id, so a repeated link for the same zone
            // and link point is stored once, though zoneLinkCount still counts it.
            linkPoint.zones.put(zoneLink.getZoneId(), zone);
            zoneLinkCount++;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("	According to ModelService there are "
                    + unusedCounterA + " zones");
            logger.debug("	According to ModelService there are "
                    + zoneLinkCount + " zone links");
        }
    }

    /**
     * Each link point gets a short index in iteration order, which goes into its LinkPointState. A
     * duplicate id replaces the earlier state, but its index is still used up.
     */
    private void loadLinkPoints(TopologyService topologyService) {
        linkPointNodes = new HashMap();
        short unusedCounterA = 0;
        Iterator allLinkPoints = topologyService.allLinkPoints();
        int linkPointCount = 0;
        while(allLinkPoints.hasNext()) {
            LinkPoint linkPoint = (LinkPoint)allLinkPoints.next();
            short idx = unusedCounterA;
            unusedCounterA++;
            LinkPointState status = new LinkPointState(linkPoint, idx);
            linkPointNodes.put(linkPoint.getId(), status);
            linkPointCount++;
        }
        if (logger.isDebugEnabled())
            logger.debug("	According to ModelService there are "
                    + linkPointCount + " linkpoints");
    }

    /**
     * Works in two passes. The first pass wires each link point's rails and zones, and the second
     * records each link point in its zones and creates its LinkPointResult. linkRailEndpoints and
     * finishZones run last because they need results and entry lists from every link point.
     */
    private void buildLinkPointData() {
        long timer = System.currentTimeMillis();
        for(Iterator iter = linkPointNodes.values().iterator(); iter.hasNext();) {
            LinkPointState linkPointState = (LinkPointState)iter.next();
            long unusedCounter1 = linkPointState.linkPoint.getId();
            MapPoint unusedCounter2 = linkPointState.linkPoint;
            AccessPointEntry linkPointMapPoint = (AccessPointEntry)mapInfos
                .get(
                    unusedCounter2
                        .getMapId()
                );
            // A link point whose map is not in mapInfos gets no map point and no rail or zone
            // wiring in this pass, but the second pass still creates a result for it.
            if (linkPointMapPoint == null)
                continue;
            short mapIdx = linkPointMapPoint.getIndex();
            TypedMapPoint mapPoint = new TypedMapPoint(
                unusedCounter2.getMapId(), mapIdx, unusedCounter2.getX(),
                unusedCounter2.getY()
            );
            linkPointState.mapPoint = mapPoint;
            // Scratch list shared by the helpers below. collectRailNeighbours and
            // collectZonePassages clear it before use.
            LinkedList connections = new LinkedList();
            for(Iterator railIter = linkPointState.rails.values().iterator(); railIter
                .hasNext();) {
                Rail rail = (Rail)railIter.next();
                RailModel railModel = (RailModel)railEdges.get(
                    rail.getId()
                );
                setRailMapPoint(rail, railModel, linkPointState, mapPoint);
                collectRailNeighbours(
                    linkPointState,
                    rail,
                    railModel,
                    connections
                );
                // Adds one source per zone of this link point for this rail, so r rails and z
                // zones give r times z sources.
                addRailToZones(linkPointState, rail, railModel, connections);
            }
            // Must follow the rail loop. It copies each zone's sources, including those from link
            // points handled earlier, into the zone's TransmitterEntry, and collectZonePassages
            // then reads that array.
            assignZoneEntries(linkPointState);
            for(Iterator railIter = linkPointState.rails.values().iterator(); railIter
                .hasNext();) {
                Rail rail = (Rail)railIter.next();
                RailModel railModel = (RailModel)railEdges.get(
                    rail.getId()
                );
                // This is the direction stored for this link point's end of the rail in loadRails.
                Direction direction = (Direction)linkPointState.railDirections
                    .get(
                        rail.getId()
                    );
                collectZonePassages(
                    linkPointState, direction, railModel, connections
                );
            }
            buildZoneLinks(linkPointState);
        }
        // Starts only after the first pass has finished for every link point.
        for(Iterator iter = linkPointNodes.values().iterator(); iter.hasNext();) {
            LinkPointState linkPointState = (LinkPointState)iter.next();
            addLinkPointToZones(linkPointState);
            // createResult runs after addLinkPointToZones, so the result is made after this link
            // point's zone offsets have been added.
            linkPointResults
                .put(
                    linkPointState
                        .linkPoint.getId(), linkPointState
                        .createResult()
                );
        }
        // Must come after the loop above, since it looks rail ends up in linkPointResults.
        linkRailEndpoints();
        finishZones();
        linkPointsBuildMillis = System.currentTimeMillis() - timer;
    }

    /**
     * Decides which end of the rail this link point is by comparing ids. At the start it sets the
     * start map point and records position 0. At the end it sets the end map point and records the
     * rail's part count. For a rail whose two ends share one link point, only the start branch
     * runs.
     */
    private void setRailMapPoint(
        Rail rail,
        RailModel railModel,
        LinkPointState status,
        TypedMapPoint mapPoint
    ) {
        long linkPointId = status.getLinkPoint().getId();
        if (linkPointId == rail.getLinkPoint1Id()) {
            railModel.setStartMapPoint(mapPoint);
            status.railPositions.add(
                new RailPosition(
                    railModel.getRailType(), 0
                )
            );
        }
        else if (linkPointId == rail.getLinkPoint2Id()) {
            railModel.setEndMapPoint(mapPoint);
            status.railPositions.add(
                new RailPosition(
                    railModel.getRailType(), railModel
                        .getPartCount()
                )
            );
        }
        else {
            if (logger.isDebugEnabled())
                logger
                    .debug("Internal error @ TopologyBuilderImp.setRailMapPoint");
        }
        // The length is set only when no custom length exists and both ends are known. That
        // happens when the rail's second link point is processed.
        if (!railModel.hasCustomLength()
                && railModel.getStartMapPoint() != null
                && railModel.getEndMapPoint() != null) {
            if (railModel.getStartMapPoint().getMapId() == railModel
                .getEndMapPoint().getMapId()) {
                MapPoint startMapPoint = railModel
                    .getStartMapPoint();
                MapPoint endMapPoint = railModel
                    .getEndMapPoint();
                double pixelsPerMeter = ((AccessPointEntry)mapInfos
                    .get(
                        endMapPoint.getMapId()
                    ))
                    .getScale();
                if ((pixelsPerMeter <= 0) && (logger.isDebugEnabled()))
                    logger.debug("pixelsPerMeter == " + pixelsPerMeter
                            + " : MapId = "
                            + endMapPoint.getMapId());
                // The length is in centimetres: the pixel distance divided by the end map's scale,
                // times 100, then truncated. For example, 250 px at 50 px/m gives 5 m, which is
                // 500. A scale of 0 makes the quotient infinite or NaN, and the int cast turns
                // these into Integer.MAX_VALUE or 0.
                int length = (int)(startMapPoint.distance(endMapPoint)
                        / pixelsPerMeter * 100);
                railModel.setLength(length);
            }
            else
                railModel.setLength(defaultDistance);
        }
    }

    /**
     * For the given rail, builds one SpeedDirection for each other rail at this link point,
     * holding that rail's type and its direction here. It passes them to the RailModel together
     * with this rail's own direction. With three rails at a point, each rail gets two connections,
     * in the iteration order of status.rails.
     */
    private void collectRailNeighbours(
        LinkPointState status,
        Rail rail,
        RailModel modifiedRail,
        LinkedList connections
    ) {
        Direction outDirection = (Direction)status.railDirections
            .get(rail.getId());
        connections.clear();
        for(Iterator railIter = status.rails.values().iterator(); railIter
            .hasNext();) {
            Rail nextRail = (Rail)railIter.next();
            if (rail.equals(nextRail))
                continue;
            RailModel nextModRail = (RailModel)railEdges
                .get(nextRail.getId())
            ;
            Direction nextOutDir = (Direction)status.railDirections
                .get(nextRail.getId())
            ;
            SpeedDirection connection = new SpeedDirection(
                nextModRail.getRailType(), nextOutDir
            );
            connections.add(connection);
        }
        SpeedDirection railLinks[] = new SpeedDirection[connections.size()];
        Iterator connectionsIter = connections.iterator();
        int idx = 0;
        while(connectionsIter.hasNext()) {
            SpeedDirection speedDirection = (SpeedDirection)connectionsIter
                .next();
            railLinks[idx++] = speedDirection;
        }
        modifiedRail.setConnections(railLinks, outDirection);
    }

    /**
     * For one rail end, keeps the zone sources whose rail type and direction match this rail. Each
     * match becomes a ZoneConnection carrying the zone index and its stored offsets.
     */
    private void collectZonePassages(
        LinkPointState status,
        Direction dir,
        RailModel railModel,
        LinkedList zoneLocations
    ) {
        zoneLocations.clear();
        for(Iterator iter = status.zones.values().iterator(); iter.hasNext();) {
            Zone zone = (Zone)iter.next();
            TransmitterEntry linkedZoneNode = (TransmitterEntry)zoneNodes
                .get(
                    zone.getId()
                );
            IndexedMatch[] sourceLinks = linkedZoneNode
                .getSourceLinks();
            for(int i = 0; i < sourceLinks.length; i++) {
                SpeedDirection connection = sourceLinks[i].connection;
                short currentSpeed = connection.speed;
                Direction currentDirection = connection.direction;
                // A source counts only if both its rail type, stored in the speed field, and its
                // direction equal this rail's type and the direction at this link point.
                if (currentSpeed != railModel.getRailType()
                        || currentDirection != dir)
                    continue;
                zoneLocations.add(
                    new ZoneConnection(
                        linkedZoneNode.getIndex(),
                        sourceLinks[i].index, sourceLinks[i].position
                    )
                );
            }
        }
        ZoneConnection[] locations = new ZoneConnection[zoneLocations.size()];
        Iterator iter = zoneLocations.iterator();
        int index = 0;
        while(iter.hasNext()) {
            locations[index++] = (ZoneConnection)iter.next();
        }
        // The array is stored for direction dir, so each end of a rail keeps its own zone
        // connections.
        railModel.setZoneConnections(locations, dir);
    }

    /**
     * For each ordered pair of distinct zones at this link point, adds a target to the first
     * zone's builder. The target holds the link point's offset from the first zone's centre and a
     * ZoneConnection to the second zone with the offset from its centre. n zones give n(n-1)
     * targets. The link point's own map scale is used for both offsets.
     */
    public void buildZoneLinks(LinkPointState status) {
        for(Iterator iterator01 = status.zones.values().iterator(); iterator01
            .hasNext();) {
            Zone zone = (Zone)iterator01.next();
            TransmitterEntry zoneNode = (TransmitterEntry)zoneNodes
                .get(zone.getId());
            TopologyItems zoneBuilder = (TopologyItems)zoneBuilders
                .get(zone.getId());
            for(Iterator iterator02 = status.zones.values().iterator(); iterator02
                .hasNext();) {
                Zone iterZone = (Zone)iterator02.next();
                if (zone.equals(iterZone))
                    continue;
                TransmitterEntry iterZoneNode = (TransmitterEntry)zoneNodes
                    .get(iterZone.getId())
                ;
                TopologyItems iterZoneBuilder = (TopologyItems)zoneBuilders
                    .get(iterZone.getId())
                ;
                double pointX = status.linkPoint.getX();
                double pointY = status.linkPoint.getY();
                double pixelsPerMeter = ((com.sellenia.modelservice.Map)maps
                    .get(status.linkPoint.getMapId()))
                    .getPixelsPerMeter();
                // The offset is in centimetres, truncated toward zero. With the point at x=300,
                // the centre at x=200 and 50 px/m, it is 100/50*100 = 200.
                int measuredX = (int)((pointX - zoneNode.getCenter()
                    .getX())
                        / pixelsPerMeter * 100.0);
                int measuredY = (int)((pointY - zoneNode.getCenter()
                    .getY())
                        / pixelsPerMeter * 100.0);
                int linkedX = (int)((pointX - iterZoneNode.getCenter()
                    .getX())
                        / pixelsPerMeter * 100.0);
                int linkedY = (int)((pointY - iterZoneNode.getCenter()
                    .getY())
                        / pixelsPerMeter * 100.0);
                ZoneConnection iterEntry = new ZoneConnection(
                    iterZoneNode.getIndex(), linkedX, linkedY
                );
                zoneBuilder.addTarget(
                    new PointMatch(measuredX, measuredY, iterEntry)
                );
            }
        }
        // Runs after all pairs are added, and copies every target gathered so far for each zone,
        // including those from earlier link points, into its TransmitterEntry.
        for(Iterator iterator01 = status.zones.values().iterator(); iterator01
            .hasNext();) {
            Zone zone = (Zone)iterator01.next();
            TransmitterEntry zoneNode = (TransmitterEntry)zoneNodes
                .get(zone.getId());
            TopologyItems zoneBuilder = (TopologyItems)zoneBuilders
                .get(zone.getId());
            Iterator targetsIter = zoneBuilder.targetIterator();
            PointMatch targets[] = new PointMatch[zoneBuilder.targetCount()];
            int idx = 0;
            while(targetsIter.hasNext())
                targets[idx++] = (PointMatch)targetsIter.next();
            zoneNode.setTargets(targets);
        }
    }

    /**
     * For each zone at this link point, adds a source that holds the link point's offset from the
     * zone's centre, in centimetres on the scale of the centre's map, and the rail's type and its
     * direction at this point.
     */
    private void addRailToZones(
        LinkPointState status,
        Rail rail,
        RailModel modRail,
        LinkedList mapPoints
    ) {
        Direction dir = (Direction)status.railDirections.get(rail.getId());
        double pointY = status.linkPoint.getY();
        double pointX = status.linkPoint.getX();
        new LinkedList();
        new LinkedList();
        int idx = 0;
        for(Iterator iterator01 = status.zones.values().iterator(); iterator01
            .hasNext();) {
            Zone zone = (Zone)iterator01.next();
            TransmitterEntry zoneNode = (TransmitterEntry)zoneNodes.get(zone
                .getId());
            TopologyItems zoneBuilder = (TopologyItems)zoneBuilders
                .get(zone.getId());
            com.sellenia.modelservice.MapPoint zonePoint = zoneNode.getCenter();
            double pixelsPerMeter = ((com.sellenia.modelservice.Map)maps
                .get(zonePoint.getMapId()))
                .getPixelsPerMeter();
            int measuredX = (int)((pointX - zonePoint.getX())
                    / pixelsPerMeter * 100);
            int measuredY = (int)((pointY - zonePoint.getY())
                    / pixelsPerMeter * 100);
            SpeedDirection connection = new SpeedDirection(
                modRail.getRailType(), dir
            );
            zoneBuilder
                .addSource(
                    new IndexedMatch(measuredX, measuredY, connection)
                );
            idx++;
        }
    }

    /**
     * Replaces each zone's source array with a snapshot of every source its builder holds at this
     * moment.
     */
    public void assignZoneEntries(LinkPointState pointSet) {
        for(Iterator iterator01 = pointSet.zones.values().iterator(); iterator01
            .hasNext();) {
            Zone zone = (Zone)iterator01.next();
            TransmitterEntry zoneNode = (TransmitterEntry)zoneNodes
                .get(zone
                    .getId());
            TopologyItems zoneBuilder = (TopologyItems)zoneBuilders
                .get(zone
                    .getId());
            IndexedMatch sourceLinks[] = new IndexedMatch[zoneBuilder
                .sourceCount()];
            Iterator linksIter = zoneBuilder.sourceIterator();
            int idx = 0;
            while(linksIter.hasNext())
                sourceLinks[idx++] = (IndexedMatch)linksIter.next();
            zoneNode.setSources(sourceLinks);
        }
    }

    /**
     * Registers the link point as an entry of each of its zones. It also stores in the link point,
     * for each zone, the zone index and the link point's offset from the zone centre in
     * centimetres.
     */
    public void addLinkPointToZones(LinkPointState status) {
        double pointX = status.linkPoint.getX();
        double pointY = status.linkPoint.getY();
        for(Iterator iterator01 = status.zones.values().iterator(); iterator01
            .hasNext();) {
            Zone zone = (Zone)iterator01.next();
            TransmitterEntry zoneNode = (TransmitterEntry)zoneNodes
                .get(zone
                    .getId());
            TopologyItems zoneBuilder = (TopologyItems)zoneBuilders
                .get(zone
                    .getId());
            zoneBuilder.entries.add(status);
            com.sellenia.modelservice.MapPoint zonePoint = zoneNode.getCenter();
            double pixelsPerMeter = ((com.sellenia.modelservice.Map)maps
                .get(zonePoint.getMapId()))
                .getPixelsPerMeter();
            int measuredX = (int)((pointX - zonePoint.getX())
                    / pixelsPerMeter * 100);
            int measuredY = (int)((pointY - zonePoint.getY())
                    / pixelsPerMeter * 100);
            status.zoneLocations.add(
                new ZoneConnection(zoneNode.getIndex(), measuredX, measuredY)
            );
        }
    }

    /**
     * Links every RailModel to the results of its two link points. An id with no entry in
     * linkPointResults passes null.
     */
    public void linkRailEndpoints() {
        for(Iterator iter = railEdges.values().iterator(); iter.hasNext();) {
            RailModel edge = (RailModel)iter.next();
            LinkPointResult startPoint = (LinkPointResult)linkPointResults
                .get(
                    edge
                        .getRail().getLinkPoint1Id()
                )
            ;
            LinkPointResult endPoint = (LinkPointResult)linkPointResults
                .get(
                    edge
                        .getRail().getLinkPoint2Id()
                )
            ;
            edge.setLinkPoints(startPoint, endPoint);
        }
    }

    /**
     * Gives every zone, including a zone no link point names, the entry link points its builder
     * collected during the second pass.
     */
    public void finishZones() {
        for(Iterator iter = zoneBuilders.values().iterator(); iter.hasNext();) {
            TopologyItems builder = (TopologyItems)iter.next();
            TransmitterEntry zone = (TransmitterEntry)zoneNodes
                .get(
                    builder
                        .zone.getId()
                )
            ;
            zone.setLinkPoints(builder.getEntryArray());
        }
    }
}
