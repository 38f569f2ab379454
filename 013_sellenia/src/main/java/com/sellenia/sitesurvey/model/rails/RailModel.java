/*
 * Declares the operations on a project's rails: rail points, rail segments, open spaces and links
 * from a rail point to an open space. Queries return iterators or lists, and some are narrowed by
 * a Specification. Mutations add, remove, link, unlink and split. Nearest-element searches take a
 * Position, and per-map calls take a survey Map. Each of the four entity kinds has its own
 * repository, reachable through a getter, and its own RepositoryListener registration.
 */
package com.sellenia.sitesurvey.model.rails;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceSegment;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.Iterator;
import java.util.List;

/**
 * The rails of a project (positioning): rail points, rail segments between two points, open
 * spaces, and links from a rail point to an open space.
 */
public interface RailModel {

    Iterator<RailPoint> findAllRailPoints();

    /**
     * The Specification's matches method decides for each element whether it is returned; the
     * other findAll overloads take no filter.
     */
    Iterator<RailPoint> findAllRailPoints(Specification<RailPoint> spec);

    Iterator<RailSegment> findAllRailSegments();

    /**
     * RailSegmentByMapSpecification is such a filter: it matches a segment when either end is on
     * the given map, so a segment joining two maps matches for both.
     */
    Iterator<RailSegment> findAllRailSegments(Specification<RailSegment> spec);

    Iterator<OpenSpace> findAllOpenSpaces();

    /**
     * OpenSpaceByMapSpecification is such a filter, matching open spaces whose hasMap reports the
     * given map.
     */
    Iterator<OpenSpace> findAllOpenSpaces(Specification<OpenSpace> spec);

    Iterator<RailPointOpenSpaceLink> findAllLinks();

    RailPoint getRailPoint(ID id);

    OpenSpace getOpenSpace(ID id);

    void addRailPoint(RailPoint railPoint);

    void addRailSegment(RailSegment railSegment);

    void addOpenSpace(OpenSpace openSpace);

    void addLink(RailPointOpenSpaceLink link);

    void removeOnlyRailSegment(RailSegment segment);

    void removeRailSegment(RailSegment segment);

    void removeRailPoint(RailPoint railPoint);

    void removeOpenSpaceAndLinks(OpenSpace openSpace);

    void link(RailPoint railPoint, OpenSpace openSpace);

    boolean canLink(OpenSpace openSpace, RailPoint railPoint);

    boolean isLinkedToOpenSpace(RailPoint railPoint);

    RailPointOpenSpaceLink findLinkByRailPoint(RailPoint railPoint);

    /**
     * The result is an OpenSpaceSegment, which carries its open space, so the caller gets the open
     * space together with the border segment and can project onto it with projectedPosition.
     */
    OpenSpaceSegment findNearestOpenSpaceSegment(Position position);

    void linkRailPointsToNearestSegment(OpenSpace openSpace);

    void removeOpenSpace(OpenSpace openSpace);

    void removeLink(RailPointOpenSpaceLink link);

    boolean containsRailPoint(RailPoint railPoint);

    boolean containsRailSegment(RailSegment segment);

    boolean containsOpenSpace(OpenSpace openSpace);

    int getRailPointCount();

    int getRailSegmentCount();

    int getOpenSpaceCount();

    Iterator<RailSegment> findRailSegmentsByRailPoint(RailPoint railPoint);

    Iterator<RailPointOpenSpaceLink> findLinksByOpenSpace(OpenSpace openSpace);

    /**
     * Map here and below is the survey map type imported above, not java.util.Map.
     */
    boolean hasRailsOnMap(Map map);

    void deleteElementsOnMap(Map map);

    void clear();

    void addRailPointRepositoryListener(RepositoryListener<RailPoint> railPointListener);

    void addRailSegmentRepositoryListener(RepositoryListener<RailSegment> railSegmentListener);

    void addOpenSpaceRepositoryListener(RepositoryListener<OpenSpace> openSpaceListener);

    void addRailPointOpenSpaceLinkRepositoryListener(RepositoryListener<RailPointOpenSpaceLink> linkListener);

    void addUpdateListener(UpdateListener listener);

    /**
     * Each of the four repository types extends UndoableBaseEntityRepository and declares no
     * members, so all of its behaviour is that base class's.
     */
    RailPointRepository getRailPointRepository();

    RailSegmentRepository getRailSegmentRepository();

    OpenSpaceRepository getOpenSpaceRepository();

    RailPointOpenSpaceLinkRepository getRailPointOpenSpaceLinkRepository();

    OpenSpace getOpenSpaceByLegacyId(long legacyId);

    RailPoint getRailPointByLegacyId(long legacyId);

    /**
     * Overload of addRailSegment that takes the two end points instead of a built RailSegment.
     */
    void addRailSegment(RailPoint railPoint1, RailPoint railPoint2);

    void addRailPoints(List<RailPoint> railPoints);

    void addRailSegments(List<RailSegment> segments);

    void unlink(RailPoint railPoint, OpenSpace openSpace);

    /**
     * One overload splits at an existing RailPoint, the other at a Position; both return a
     * RailPoint.
     */
    RailPoint split(RailSegment segment, RailPoint splitPoint);

    RailPoint split(RailSegment segment, Position splitPosition);

    boolean containsRailSegment(RailPoint railPoint1, RailPoint railPoint2);

    /**
     * This overload bounds the search by a distance in meters; the next one takes only the
     * position.
     */
    RailPoint findNearestRailPoint(Position position, double maxDistanceInMeters);

    RailPoint findNearestRailPoint(Position position);

    /**
     * NearestRailSegment is a gather step that keeps the closer of two segments by distanceFrom
     * the position, and the later one on a tie.
     */
    RailSegment findNearestRailSegment(Position position);

    Iterator<RailPoint> findRailPointsLinkedTo(OpenSpace openSpace);

    Iterator<RailPoint> findAdjacentRailPoints(RailPoint railPoint);

    Iterator<Position> findInterSections(Position start, Position end);

    List<RailPoint> findRailPointsOnSegement(RailSegment railSegment);

    /**
     * Takes a geometry LineSegment and a map rather than a RailSegment, unlike
     * findRailPointsOnSegement above.
     */
    List<RailPoint> findRailPointsOnSegmentExcludingEndPoints(Map map, com.sellenia.commons.geometry.LineSegment segment);

    boolean isOrphan(RailPoint railPoint);

    void removeOrphanRailPoints();

    com.sellenia.commons.geometry.Rectangle<Double> calculateTopologicalBounds(Map map);
}
