/*
 * Contract for a rail network made of rail points, rail segments between two points, open spaces,
 * and links that join a rail point to an open space. It offers lookup by ID, iteration over all
 * elements or over those matching a Specification, counts, spatial queries by Position, and
 * operations per Map. Changes can be observed through update listeners and through separate
 * repository listeners for each element kind. The four repositories are exposed directly as well.
 */
package com.sellenia.sitesurvey.model.rails;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Rectangle;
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

public interface RailModel {

	OpenSpace getOpenSpace(ID id);

	Iterator<OpenSpace> findAllOpenSpaces();

	RailPoint getRailPoint(ID id);

	Iterator<RailPoint> findAllRailPoints();

	void addOpenSpace(OpenSpace space);

	/**
	 * Two ways to add a segment: from its two end points, or as a ready segment object.
	 */
	void addRailSegment(RailPoint startPoint, RailPoint endPoint);

	void addRailSegment(RailSegment rail);

	/**
	 * link and unlink take a point and a space, while addLink and removeLink take a link object.
	 */
	void link(RailPoint point, OpenSpace space);

	void unlink(RailPoint point, OpenSpace space);

	void addLink(RailPointOpenSpaceLink link);

	void removeLink(RailPointOpenSpaceLink link);

	/**
	 * Both overloads return a RailPoint; one is given an existing point, the other only a
	 * Position.
	 */
	RailPoint split(RailSegment rail, RailPoint point);

	RailPoint split(RailSegment rail, Position position);

	/**
	 * Separate from removeOnlyRailSegment below; which one to call depends on the effect the
	 * implementation gives each.
	 */
	void removeRailSegment(RailSegment segment);

	void removeOnlyRailSegment(RailSegment railSegment);

	boolean containsRailPoint(RailPoint point);

	boolean containsOpenSpace(OpenSpace space);

	boolean containsRailSegment(RailSegment rail);

	void addRailPoint(RailPoint point);

	void removeRailPoint(RailPoint point);

	/**
	 * Paired with removeOpenSpace; the name of this one includes the links.
	 */
	void removeOpenSpaceAndLinks(OpenSpace openSpace);

	void removeOpenSpace(OpenSpace openSpace);

	Iterator<RailSegment> findAllRailSegments();

	int getRailPointCount();

	int getRailSegmentCount();

	int getOpenSpaceCount();

	/**
	 * The overload with maxDistance bounds the search, and the other takes no bound.
	 */
	RailPoint findNearestRailPoint(Position position, double maxDistance);

	RailPoint findNearestRailPoint(Position position);

	RailSegment findNearestRailSegment(Position pointInMap);

	void clear();

	boolean containsRailSegment(RailPoint startPoint, RailPoint endPoint);

	Iterator<RailSegment> findRailSegmentsByRailPoint(RailPoint point);

	Iterator<RailPoint> findRailPointsLinkedTo(OpenSpace space);

	Iterator<RailPoint> findAdjacentRailPoints(RailPoint point);

	/**
	 * Takes two positions and returns an iterator of positions.
	 */
	Iterator<Position> findInterSections(Position start,Position end);

	Iterator<RailPoint> findAllRailPoints(Specification<RailPoint> spec);

	Iterator<RailPointOpenSpaceLink> findAllLinks();

	OpenSpaceSegment findNearestOpenSpaceSegment(Position position);

	boolean isLinkedToOpenSpace(RailPoint point);

	Iterator<RailPointOpenSpaceLink> findLinksByOpenSpace(OpenSpace space);

	RailPointOpenSpaceLink findLinkByRailPoint(RailPoint point);

	/**
	 * Query to ask before link, taking the same two elements in reverse argument order.
	 */
	boolean canLink(OpenSpace space, RailPoint point);

	Iterator<OpenSpace> findAllOpenSpaces(Specification<OpenSpace> spec);

	Iterator<RailSegment> findAllRailSegments(Specification<RailSegment> spec);

	/**
	 * Takes a Map and returns bounds as a Rectangle of Double values.
	 */
	Rectangle<Double> calculateTopologicalBounds(Map map);

	void removeOrphanRailPoints();

	List<RailPoint> findRailPointsOnSegement(RailSegment rail);

	void addUpdateListener(UpdateListener listener);

	/**
	 * Unlike findRailPointsOnSegement, this takes a map and a plain LineSegment and leaves out the
	 * end points.
	 */
	List<RailPoint> findRailPointsOnSegmentExcludingEndPoints(Map map,
			LineSegment segment);

	boolean isOrphan(RailPoint point);

	boolean hasRailsOnMap(Map map);

	/**
	 * One listener registration per element kind, each typed to that element's repository events.
	 */
	void addRailPointOpenSpaceLinkRepositoryListener(RepositoryListener<RailPointOpenSpaceLink> listener);

	void addOpenSpaceRepositoryListener(RepositoryListener<OpenSpace> listener);

	void addRailSegmentRepositoryListener(RepositoryListener<RailSegment> listener);

	void addRailPointRepositoryListener(RepositoryListener<RailPoint> listner);

	void deleteElementsOnMap(Map map);

	void linkRailPointsToNearestSegment(OpenSpace space);

	RailPointOpenSpaceLinkRepository getRailPointOpenSpaceLinkRepository();

	OpenSpaceRepository getOpenSpaceRepository();

	RailSegmentRepository getRailSegmentRepository();

	RailPointRepository getRailPointRepository();
}
