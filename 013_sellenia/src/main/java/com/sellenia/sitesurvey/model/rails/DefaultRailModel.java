/*
 * Keeps a rail network in four repositories: points, segments between them, open spaces, and links
 * that tie a point to an open space. Adding a segment first adds its missing end points. Removals
 * go in dependent-first order, links before open spaces or points, and segments before the points
 * they end at. Many lookups and bulk removals copy their matches into a list first, so removing or
 * moving them does not change a repository while it is being streamed. Listeners are registered
 * per repository, and addUpdateListener hangs one callback on all four.
 */
package com.sellenia.sitesurvey.model.rails;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.rails.openspace.NearestOpenSpaceSegment;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceSegment;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.DefaultActionRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The rail model held in four repositories.
 */
public class DefaultRailModel implements RailModel {

    /**
     * The repositories are created with the model and handed out by the getters below; changes
     * made through them directly skip the ordering rules of this class.
     */
    private final RailPointRepository railPointRepository = new RailPointRepository();
    private final RailSegmentRepository railSegmentRepository = new RailSegmentRepository();
    private final OpenSpaceRepository openSpaceRepository = new OpenSpaceRepository();
    private final RailPointOpenSpaceLinkRepository linkRepository = new RailPointOpenSpaceLinkRepository();

    @Override
    public Iterator<RailPoint> findAllRailPoints() {
        return railPointRepository.findAll();
    }

    @Override
    public Iterator<RailPoint> findAllRailPoints(Specification<RailPoint> spec) {
        return railPointRepository.findAll(spec);
    }

    @Override
    public Iterator<RailSegment> findAllRailSegments() {
        return railSegmentRepository.findAll();
    }

    @Override
    public Iterator<RailSegment> findAllRailSegments(Specification<RailSegment> spec) {
        return railSegmentRepository.findAll(spec);
    }

    @Override
    public Iterator<OpenSpace> findAllOpenSpaces() {
        return openSpaceRepository.findAll();
    }

    @Override
    public Iterator<OpenSpace> findAllOpenSpaces(Specification<OpenSpace> spec) {
        return openSpaceRepository.findAll(spec);
    }

    @Override
    public Iterator<RailPointOpenSpaceLink> findAllLinks() {
        return linkRepository.findAll();
    }

    @Override
    public RailPoint getRailPoint(ID id) {
        return railPointRepository.get(id);
    }

    @Override
    public OpenSpace getOpenSpace(ID id) {
        return openSpaceRepository.get(id);
    }

    @Override
    public void addRailPoint(RailPoint railPoint) {
        railPointRepository.add(railPoint);
    }

    /**
     * Adds the segment and those of its end points that are not in the model yet.
     */
    @Override
    public void addRailSegment(RailSegment railSegment) {
        // End points are added first, so a stored segment never refers to an absent point. The
        // contains checks let segments share points: adding A-B and then B-C stores B once.
        if (!containsRailPoint(railSegment.getP1())) {
            addRailPoint(railSegment.getP1());
        }
        if (!containsRailPoint(railSegment.getP2())) {
            addRailPoint(railSegment.getP2());
        }
        railSegmentRepository.add(railSegment);
    }

    @Override
    public void addOpenSpace(OpenSpace openSpace) {
        openSpaceRepository.add(openSpace);
    }

    @Override
    public void addLink(RailPointOpenSpaceLink link) {
        linkRepository.add(link);
    }

    @Override
    public void removeOnlyRailSegment(RailSegment segment) {
        // Leaves both end points in place, even when no segment uses them any more.
        railSegmentRepository.remove(segment);
    }

    /**
     * Removes the segment and those of its end points that no other segment uses, with their links.
     */
    @Override
    public void removeRailSegment(RailSegment segment) {
        // The segment goes first so that isOrphan no longer counts it. Example: with A-B and B-C,
        // removing A-B removes A and its links but keeps B, which B-C still uses.
        railSegmentRepository.remove(segment);
        for (RailPoint point : new RailPoint[] {segment.getP1(), segment.getP2()}) {
            if (isOrphan(point) && containsRailPoint(point)) {
                removeRailPoint(point);
            }
        }
    }

    /**
     * Removes the point with its link and the segments that end at it.
     */
    @Override
    public void removeRailPoint(RailPoint railPoint) {
        // Links go first, then the segments ending at the point, which are collected into a list
        // before any is removed, and the point goes last.
        linkRepository.removeAll(linkRepository.listAll(link -> link.getRailPoint().equals(railPoint)));
        Iterator<RailSegment> segments = findRailSegmentsByRailPoint(railPoint);
        List<RailSegment> toRemove = new ArrayList<>();
        segments.forEachRemaining(toRemove::add);
        toRemove.forEach(railSegmentRepository::remove);
        railPointRepository.remove(railPoint);
    }

    @Override
    public void removeOpenSpaceAndLinks(OpenSpace openSpace) {
        // Links to the open space are removed first, so none is left pointing at a removed space.
        linkRepository.removeAll(linkRepository.listAll(link -> link.getOpenSpace().equals(openSpace)));
        removeOpenSpace(openSpace);
    }

    @Override
    public void link(RailPoint railPoint, OpenSpace openSpace) {
        // Adds the link without testing canLink; that test is a separate call.
        addLink(new RailPointOpenSpaceLink(railPoint, openSpace));
    }

    /**
     * A rail point is linked to at most one open space, on its own map.
     */
    @Override
    public boolean canLink(OpenSpace openSpace, RailPoint railPoint) {
        // Example: a point on map M, a space covering M and no link yet gives true. Once the point
        // has a link to any space, the result is false, whatever that space's map is.
        return openSpace.hasMap(railPoint.getPosition().getMap()) && !isLinkedToOpenSpace(railPoint);
    }

    @Override
    public boolean isLinkedToOpenSpace(RailPoint railPoint) {
        return findLinkByRailPoint(railPoint) != null;
    }

    @Override
    public RailPointOpenSpaceLink findLinkByRailPoint(RailPoint railPoint) {
        // Returns the first matching link in repository order, or null.
        return linkRepository.stream().filter(link -> link.getRailPoint().equals(railPoint)).findFirst().orElse(null);
    }

    /**
     * The border segment nearest to the position among the open spaces of its map, or null when the map has none.
     */
    @Override
    public OpenSpaceSegment findNearestOpenSpaceSegment(Position position) {
        List<OpenSpaceSegment> segments = new ArrayList<>();
        // The border segments of every open space on the map are pooled into one list, so the
        // nearest is picked across all spaces rather than within each one.
        openSpaceRepository.stream().filter(space -> space.hasMap(position.getMap()))
                .forEach(space -> space.collectAllSegments(segments));
        return CollectionUtils.gather(segments.iterator(), new NearestOpenSpaceSegment(position));
    }

    /**
     * Moves the rail points linked to the open space onto its nearest border segment.
     */
    @Override
    public void linkRailPointsToNearestSegment(OpenSpace openSpace) {
        // Each linked point moves to the projection of its current point onto the nearest segment
        // of its own link. The links come from a copied list, so moving points does not disturb
        // the loop.
        findLinksByOpenSpace(openSpace).forEachRemaining(link -> link.getRailPoint()
                .setPosition(link.nearestSegment().projectedPosition(link.getRailPoint().getPosition().getPoint())));
    }

    @Override
    public void removeOpenSpace(OpenSpace openSpace) {
        // Removes only the space; its links stay, unlike in removeOpenSpaceAndLinks.
        openSpaceRepository.remove(openSpace);
    }

    @Override
    public void removeLink(RailPointOpenSpaceLink link) {
        linkRepository.remove(link);
    }

    @Override
    public boolean containsRailPoint(RailPoint railPoint) {
        return railPointRepository.contains(railPoint);
    }

    @Override
    public boolean containsRailSegment(RailSegment segment) {
        return railSegmentRepository.contains(segment);
    }

    @Override
    public boolean containsOpenSpace(OpenSpace openSpace) {
        return openSpaceRepository.contains(openSpace);
    }

    @Override
    public int getRailPointCount() {
        return railPointRepository.size();
    }

    @Override
    public int getRailSegmentCount() {
        return railSegmentRepository.size();
    }

    @Override
    public int getOpenSpaceCount() {
        return openSpaceRepository.size();
    }

    @Override
    public Iterator<RailSegment> findRailSegmentsByRailPoint(RailPoint railPoint) {
        return railSegmentRepository.findAllByRailPoint(railPoint);
    }

    @Override
    public Iterator<RailPointOpenSpaceLink> findLinksByOpenSpace(OpenSpace openSpace) {
        // Returns a copied list, so the caller may add or remove links while iterating.
        return linkRepository.stream().filter(link -> link.getOpenSpace().equals(openSpace))
                .collect(Collectors.toList()).iterator();
    }

    @Override
    public boolean hasRailsOnMap(Map map) {
        // True as soon as one segment lies on the map; rail points without segments do not count.
        return findAllRailSegments(new RailSegmentByMapSpecification(map)).hasNext();
    }

    /**
     * Removes the links, open spaces, rail segments and rail points on the map.
     */
    @Override
    public void deleteElementsOnMap(Map map) {
        // Uses the same dependent-first order as the other removals. A link goes when its point is
        // on the map or its space covers the map, even if the other end is on another map. Each
        // pass copies its matches before removing them.
        linkRepository.stream().filter(link -> link.getRailPoint().isOnMap(map) || link.getOpenSpace().hasMap(map))
                .collect(Collectors.toList()).forEach(linkRepository::remove);
        openSpaceRepository.stream().filter(openSpace -> openSpace.hasMap(map))
                .collect(Collectors.toList()).forEach(openSpaceRepository::remove);
        railSegmentRepository.stream().filter(new RailSegmentByMapSpecification(map)::matches)
                .collect(Collectors.toList()).forEach(railSegmentRepository::remove);
        railPointRepository.stream().filter(railPoint -> railPoint.isOnMap(map))
                .collect(Collectors.toList()).forEach(railPointRepository::remove);
    }

    @Override
    public void clear() {
        // Cleared in the same order as deleteElementsOnMap, links before what they refer to.
        linkRepository.clear();
        openSpaceRepository.clear();
        railSegmentRepository.clear();
        railPointRepository.clear();
    }

    @Override
    public void addRailPointRepositoryListener(RepositoryListener<RailPoint> railPointListener) {
        railPointRepository.addListener(railPointListener);
    }

    @Override
    public void addRailSegmentRepositoryListener(RepositoryListener<RailSegment> railSegmentListener) {
        railSegmentRepository.addListener(railSegmentListener);
    }

    @Override
    public void addOpenSpaceRepositoryListener(RepositoryListener<OpenSpace> openSpaceListener) {
        openSpaceRepository.addListener(openSpaceListener);
    }

    @Override
    public void addRailPointOpenSpaceLinkRepositoryListener(RepositoryListener<RailPointOpenSpaceLink> linkListener) {
        linkRepository.addListener(linkListener);
    }

    /**
     * The listener is told of every change of the rail points, segments, open spaces and links.
     */
    @Override
    public void addUpdateListener(UpdateListener listener) {
        // One callback is shared by four listeners, so events from each of the four repositories
        // end in the same stateUpdated call.
        Runnable update = listener::stateUpdated;
        addRailPointRepositoryListener(DefaultActionRepositoryListener.create(update));
        addRailSegmentRepositoryListener(DefaultActionRepositoryListener.create(update));
        addOpenSpaceRepositoryListener(DefaultActionRepositoryListener.create(update));
        addRailPointOpenSpaceLinkRepositoryListener(DefaultActionRepositoryListener.create(update));
    }

    @Override
    public RailPointRepository getRailPointRepository() {
        return railPointRepository;
    }

    @Override
    public RailSegmentRepository getRailSegmentRepository() {
        return railSegmentRepository;
    }

    @Override
    public OpenSpaceRepository getOpenSpaceRepository() {
        return openSpaceRepository;
    }

    @Override
    public RailPointOpenSpaceLinkRepository getRailPointOpenSpaceLinkRepository() {
        return linkRepository;
    }

    @Override
    public OpenSpace getOpenSpaceByLegacyId(long legacyId) {
        // Spaces without a legacy ID are skipped; the first match in repository order wins, and
        // the result is null when none matches.
        return openSpaceRepository.stream().filter(openSpace -> openSpace.getLegacyId().isPresent()
                && openSpace.getLegacyId().getAsLong() == legacyId).findFirst().orElse(null);
    }

    @Override
    public RailPoint getRailPointByLegacyId(long legacyId) {
        return railPointRepository.stream().filter(railPoint -> railPoint.getLegacyId().isPresent()
                && railPoint.getLegacyId().getAsLong() == legacyId).findFirst().orElse(null);
    }

    @Override
    public void addRailSegment(RailPoint railPoint1, RailPoint railPoint2) {
        // Goes through addRailSegment(RailSegment), so missing end points are added too.
        addRailSegment(new RailSegment(railPoint1, railPoint2));
    }

    @Override
    public void addRailPoints(List<RailPoint> railPoints) {
        // Adds the points one by one, in list order.
        railPoints.forEach(this::addRailPoint);
    }

    @Override
    public void addRailSegments(List<RailSegment> segments) {
        // Each segment goes through the single-segment method, so the end-point rule holds for
        // every one of them.
        segments.forEach(segment -> addRailSegment(segment));
    }

    @Override
    public void unlink(RailPoint railPoint, OpenSpace openSpace) {
        // Removes every link between the two, should there be several; if there is none, nothing
        // changes.
        linkRepository.stream().filter(link -> link.getRailPoint().equals(railPoint) && link.getOpenSpace().equals(openSpace))
                .collect(Collectors.toList()).forEach(linkRepository::remove);
    }

    /**
     * Replaces the segment by two segments that meet at the split point; the point is added when the model does
     * not hold it yet.
     */
    @Override
    public RailPoint split(RailSegment segment, RailPoint splitPoint) {
        // Example: splitting A-B at S leaves A-S and S-B, while links and other segments at A and
        // B are untouched. The point is added before the new segments, just as addRailSegment
        // would do.
        if (!containsRailPoint(splitPoint)) {
            addRailPoint(splitPoint);
        }
        railSegmentRepository.remove(segment);
        railSegmentRepository.add(new RailSegment(segment.getP1(), splitPoint));
        railSegmentRepository.add(new RailSegment(splitPoint, segment.getP2()));
        return splitPoint;
    }

    /**
     * Splits the segment at its point nearest to the position.
     */
    @Override
    public RailPoint split(RailSegment segment, Position splitPosition) {
        // Builds a new RailPoint at the segment's projectedPosition of the given position; the
        // split above adds it when the model does not hold it.
        return split(segment, new RailPoint(segment.projectedPosition(splitPosition)));
    }

    @Override
    public boolean containsRailSegment(RailPoint railPoint1, RailPoint railPoint2) {
        return railSegmentRepository.containsRailSegment(railPoint1, railPoint2);
    }

    /**
     * The nearest rail point of the position's map when it is at most the given distance away, else null.
     */
    @Override
    public RailPoint findNearestRailPoint(Position position, double maxDistanceInMeters) {
        RailPoint nearest = findNearestRailPoint(position);
        // The nearest point is chosen by plain point distance, but the limit is checked in metres.
        // Example: if the nearest point is 3 m away and the limit is 2, the result is null.
        if (nearest == null || nearest.getPosition().distanceTo(position).toMetres() > maxDistanceInMeters) {
            return null;
        }
        return nearest;
    }

    /**
     * The rail point of the position's map nearest to it, or null when the map has none.
     */
    @Override
    public RailPoint findNearestRailPoint(Position position) {
        // Only points on the position's map compete; the result is null when there are none.
        return railPointRepository.stream().filter(railPoint -> railPoint.isOnMap(position.getMap()))
                .min(java.util.Comparator.comparingDouble(railPoint -> railPoint.getPosition().getPoint().distance(position.getPoint())))
                .orElse(null);
    }

    @Override
    public RailSegment findNearestRailSegment(Position position) {
        return railSegmentRepository.findNearestRailSegment(position);
    }

    @Override
    public Iterator<RailPoint> findRailPointsLinkedTo(OpenSpace openSpace) {
        // Returns the linked points, copied into a list in link order.
        return linkRepository.stream().filter(link -> link.getOpenSpace().equals(openSpace))
                .map(RailPointOpenSpaceLink::getRailPoint).collect(Collectors.toList()).iterator();
    }

    @Override
    public Iterator<RailPoint> findAdjacentRailPoints(RailPoint railPoint) {
        return railSegmentRepository.findAdjacentRailPoints(railPoint);
    }

    @Override
    public Iterator<Position> findInterSections(Position start, Position end) {
        return railSegmentRepository.findIntersections(start, end);
    }

    /**
     * The rail points on the segment, its end points included.
     */
    @Override
    public List<RailPoint> findRailPointsOnSegement(RailSegment railSegment) {
        // End points count through connectsTo; any other point counts only when it lies strictly
        // between them.
        return railPointRepository.stream().filter(railPoint -> railSegment.connectsTo(railPoint)
                || railSegment.isRailPointStrictlyBetweenSegmentEndPoints(railPoint)).collect(Collectors.toList());
    }

    @Override
    public List<RailPoint> findRailPointsOnSegmentExcludingEndPoints(Map map, com.sellenia.commons.geometry.LineSegment segment) {
        // A purely geometric test: any rail point on the map that lies on the line counts, whether
        // or not a segment uses it.
        return railPointRepository.stream().filter(railPoint -> railPoint.isOnMap(map)
                && segment.isPointOnLineExcludingEndPoints(railPoint.getPosition().getPoint())).collect(Collectors.toList());
    }

    /**
     * A rail point that no rail segment uses.
     */
    @Override
    public boolean isOrphan(RailPoint railPoint) {
        return !railSegmentRepository.containsSegmentWithRailPoint(railPoint);
    }

    @Override
    public void removeOrphanRailPoints() {
        // Orphans are collected before any is removed, and each removal also drops that point's
        // links.
        railPointRepository.stream().filter(this::isOrphan).collect(Collectors.toList()).forEach(this::removeRailPoint);
    }

    /**
     * The bounds of the rail points and open spaces on the map, or null when it has none.
     */
    @Override
    public com.sellenia.commons.geometry.Rectangle<Double> calculateTopologicalBounds(Map map) {
        com.sellenia.commons.geometry.Rectangle<Double> bounds = null;
        for (RailPoint railPoint : railPointRepository.stream().filter(point -> point.isOnMap(map)).collect(Collectors.toList())) {
            // A point becomes a rectangle from the point to itself, zero wide and zero high, so it
            // can be combined with Rectangle.add in the same way as a space's bounds.
            com.sellenia.commons.geometry.Rectangle<Double> pointBounds = com.sellenia.commons.geometry.Rectangle.createFromDiagonal(railPoint.getPosition().getPoint(), railPoint.getPosition().getPoint());
            bounds = bounds == null ? pointBounds : com.sellenia.commons.geometry.Rectangle.add(bounds, pointBounds);
        }
        for (OpenSpace openSpace : openSpaceRepository.stream().filter(space -> space.hasMap(map)).collect(Collectors.toList())) {
            bounds = bounds == null ? openSpace.getBounds() : com.sellenia.commons.geometry.Rectangle.add(bounds, openSpace.getBounds());
        }
        return bounds;
    }
}
