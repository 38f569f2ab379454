/*
 * Forwards every RailModel call unchanged to a wrapped model, giving a base for subclasses that
 * override only selected methods. The proxy keeps no state of its own. Reads, mutations and
 * listener registrations all act on the delegate, so changes made through either object are
 * visible through the other. PositioningAlgorithmMeasurementMapper subclasses it to hide rail
 * points, segments, open spaces and links from bulk iteration while leaving every other call
 * intact.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Rectangle;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.RailPointOpenSpaceLinkRepository;
import com.sellenia.sitesurvey.model.rails.RailPointRepository;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceRepository;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceSegment;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.sitesurvey.model.rails.segment.RailSegmentRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.Iterator;
import java.util.List;

public class ProxyRailModel implements RailModel {

    /**
     * The only state, set once in the constructor. It is not checked for null here, so a null
     * delegate throws NullPointerException on the first forwarded call.
     */
    private final RailModel delegate;
    
    public ProxyRailModel(RailModel delegate) {
        this.delegate = delegate;
    }

    /**
     * The four no-argument findAll methods are the ones the mapper's subclass replaces with empty
     * iterators. Here they pass the delegate's iterator straight through.
     */
    @Override
    public Iterator<RailPoint> findAllRailPoints() {
        return delegate.findAllRailPoints();
    }

    @Override
    public Iterator<RailSegment> findAllRailSegments() {
        return delegate.findAllRailSegments();
    }

    @Override
    public Iterator<OpenSpace> findAllOpenSpaces() {
        return delegate.findAllOpenSpaces();
    }

    @Override
    public Iterator<RailPointOpenSpaceLink> findAllLinks() {
        return delegate.findAllLinks();
    }

    /**
     * ID lookups do not go through findAll. Even when a subclass empties the iterators, an element
     * can still be fetched here by its id.
     */
    @Override
    public OpenSpace getOpenSpace(ID id) {
        return delegate.getOpenSpace(id);
    }

    @Override
    public RailPoint getRailPoint(ID id) {
        return delegate.getRailPoint(id);
    }

    /**
     * Legacy numeric ids are forwarded as given. Any translation or missing-id behavior is the
     * delegate's.
     */
    @Override
    public OpenSpace getOpenSpaceByLegacyId(long id) {
        return delegate.getOpenSpaceByLegacyId(id);
    }

    @Override
    public RailPoint getRailPointByLegacyId(long id) {
        return delegate.getRailPointByLegacyId(id);
    }

    /**
     * Mutators write straight into the delegate. Later reads through either the proxy or the
     * wrapped model see the change.
     */
    @Override
    public void addOpenSpace(OpenSpace openSpace) {
        delegate.addOpenSpace(openSpace);
    }

    /**
     * Both addRailSegment overloads forward separately. A subclass that changes one must also
     * override the other to cover every way a segment is added.
     */
    @Override
    public void addRailSegment(RailPoint point1, RailPoint point2) {
        delegate.addRailSegment(point1, point2);
    }

    @Override
    public void addRailSegment(RailSegment segment) {
        delegate.addRailSegment(segment);
    }

    @Override
    public void link(RailPoint point, OpenSpace space) {
        delegate.link(point, space);
    }

    @Override
    public void unlink(RailPoint point, OpenSpace space) {
        delegate.unlink(point, space);
    }

    @Override
    public void addLink(RailPointOpenSpaceLink link) {
        delegate.addLink(link);
    }

    @Override
    public void removeLink(RailPointOpenSpaceLink link) {
        delegate.removeLink(link);
    }

    /**
     * The rail point returned by either split overload is the delegate's own instance.
     */
    @Override
    public RailPoint split(RailSegment segment, RailPoint intersection) {
        return delegate.split(segment, intersection);
    }

    @Override
    public RailPoint split(RailSegment railSegment, Position intersectionPosition) {
        return delegate.split(railSegment, intersectionPosition);
    }

    @Override
    public void removeRailSegment(RailSegment segment) {
        delegate.removeRailSegment(segment);
    }

    @Override
    public void removeOnlyRailSegment(RailSegment segment) {
        delegate.removeOnlyRailSegment(segment);
    }

    /**
     * Containment checks ask the delegate directly, so they can return true for elements that a
     * subclass hides from iteration.
     */
    @Override
    public boolean containsRailPoint(RailPoint point) {
        return delegate.containsRailPoint(point);
    }

    @Override
    public boolean containsOpenSpace(OpenSpace space) {
        return delegate.containsOpenSpace(space);
    }

    @Override
    public boolean containsRailSegment(RailSegment segment) {
        return delegate.containsRailSegment(segment);
    }

    @Override
    public void addRailPoint(RailPoint point) {
        delegate.addRailPoint(point);
    }

    @Override
    public void removeRailPoint(RailPoint point) {
        delegate.removeRailPoint(point);
    }

    @Override
    public void removeOpenSpaceAndLinks(OpenSpace openSpace) {
        delegate.removeOpenSpaceAndLinks(openSpace);
    }

    @Override
    public void removeOpenSpace(OpenSpace openSpace) {
        delegate.removeOpenSpace(openSpace);
    }

    /**
     * Counts come from the delegate. A subclass that empties findAllRailPoints leaves this count
     * unchanged, so count and iteration can differ there.
     */
    @Override
    public int getRailPointCount() {
        return delegate.getRailPointCount();
    }

    @Override
    public int getRailSegmentCount() {
        return delegate.getRailSegmentCount();
    }

    @Override
    public int getOpenSpaceCount() {
        return delegate.getOpenSpaceCount();
    }

    /**
     * Nearest-element searches run over the delegate's full contents, without any filtering done
     * in a subclass's finders.
     */
    @Override
    public RailPoint findNearestRailPoint(Position position, double maximumDistance) {
        return delegate.findNearestRailPoint(position, maximumDistance);
    }

    @Override
    public RailPoint findNearestRailPoint(Position position) {
        return delegate.findNearestRailPoint(position);
    }

    @Override
    public RailSegment findNearestRailSegment(Position position) {
        return delegate.findNearestRailSegment(position);
    }

    /**
     * Clears the wrapped model itself, not just this view of it.
     */
    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public boolean containsRailSegment(RailPoint point1, RailPoint point2) {
        return delegate.containsRailSegment(point1, point2);
    }

    @Override
    public Iterator<RailSegment> findRailSegmentsByRailPoint(RailPoint point) {
        return delegate.findRailSegmentsByRailPoint(point);
    }

    @Override
    public Iterator<RailPoint> findRailPointsLinkedTo(OpenSpace space) {
        return delegate.findRailPointsLinkedTo(space);
    }

    @Override
    public Iterator<RailPoint> findAdjacentRailPoints(RailPoint point) {
        return delegate.findAdjacentRailPoints(point);
    }

    @Override
    public Iterator<Position> findInterSections(Position position1, Position position2) {
        return delegate.findInterSections(position1, position2);
    }

    /**
     * The Specification overloads are separate methods. Overriding the no-argument finders does
     * not change what these return.
     */
    @Override
    public Iterator<RailPoint> findAllRailPoints(Specification<RailPoint> specification) {
        return delegate.findAllRailPoints(specification);
    }

    @Override
    public OpenSpaceSegment findNearestOpenSpaceSegment(Position position) {
        return delegate.findNearestOpenSpaceSegment(position);
    }

    @Override
    public boolean isLinkedToOpenSpace(RailPoint point) {
        return delegate.isLinkedToOpenSpace(point);
    }

    /**
     * Link queries by open space or by rail point reach the delegate, even when findAllLinks is
     * emptied in a subclass.
     */
    @Override
    public Iterator<RailPointOpenSpaceLink> findLinksByOpenSpace(OpenSpace space) {
        return delegate.findLinksByOpenSpace(space);
    }

    @Override
    public RailPointOpenSpaceLink findLinkByRailPoint(RailPoint point) {
        return delegate.findLinkByRailPoint(point);
    }

    @Override
    public boolean canLink(OpenSpace space, RailPoint point) {
        return delegate.canLink(space, point);
    }

    @Override
    public Iterator<OpenSpace> findAllOpenSpaces(Specification<OpenSpace> specification) {
        return delegate.findAllOpenSpaces(specification);
    }

    @Override
    public Iterator<RailSegment> findAllRailSegments(Specification<RailSegment> specification) {
        return delegate.findAllRailSegments(specification);
    }

    /**
     * Bounds are computed by the delegate for the given map, from whatever rails it holds.
     */
    @Override
    public Rectangle<Double> calculateTopologicalBounds(Map map) {
        return delegate.calculateTopologicalBounds(map);
    }

    /**
     * Orphan removal changes the wrapped model in place.
     */
    @Override
    public void removeOrphanRailPoints() {
        delegate.removeOrphanRailPoints();
    }

    @Override
    public List<RailPoint> findRailPointsOnSegement(RailSegment segment) {
        return delegate.findRailPointsOnSegement(segment);
    }

    /**
     * Listeners are registered on the delegate, so they are notified of the delegate's changes,
     * including changes made through this proxy.
     */
    @Override
    public void addUpdateListener(UpdateListener listener) {
        delegate.addUpdateListener(listener);
    }

    @Override
    public List<RailPoint> findRailPointsOnSegmentExcludingEndPoints(Map map, LineSegment segment) {
        return delegate.findRailPointsOnSegmentExcludingEndPoints(map, segment);
    }

    @Override
    public boolean isOrphan(RailPoint point) {
        return delegate.isOrphan(point);
    }

    @Override
    public boolean hasRailsOnMap(Map map) {
        return delegate.hasRailsOnMap(map);
    }

    /**
     * Each repository-listener registration goes to the matching registration method on the
     * delegate.
     */
    @Override
    public void addRailPointOpenSpaceLinkRepositoryListener(RepositoryListener<RailPointOpenSpaceLink> listener) {
        delegate.addRailPointOpenSpaceLinkRepositoryListener(listener);
    }

    @Override
    public void addOpenSpaceRepositoryListener(RepositoryListener<OpenSpace> listener) {
        delegate.addOpenSpaceRepositoryListener(listener);
    }

    @Override
    public void addRailSegmentRepositoryListener(RepositoryListener<RailSegment> listener) {
        delegate.addRailSegmentRepositoryListener(listener);
    }

    @Override
    public void addRailPointRepositoryListener(RepositoryListener<RailPoint> listener) {
        delegate.addRailPointRepositoryListener(listener);
    }

    /**
     * Deletes the map's elements in the wrapped model itself.
     */
    @Override
    public void deleteElementsOnMap(Map map) {
        delegate.deleteElementsOnMap(map);
    }

    @Override
    public void linkRailPointsToNearestSegment(OpenSpace openSpace) {
        delegate.linkRailPointsToNearestSegment(openSpace);
    }

    /**
     * The repository getters hand out the delegate's repositories, giving direct access that
     * bypasses any finder a subclass overrides.
     */
    @Override
    public RailPointOpenSpaceLinkRepository getRailPointOpenSpaceLinkRepository() {
        return delegate.getRailPointOpenSpaceLinkRepository();
    }

    @Override
    public OpenSpaceRepository getOpenSpaceRepository() {
        return delegate.getOpenSpaceRepository();
    }

    @Override
    public RailSegmentRepository getRailSegmentRepository() {
        return delegate.getRailSegmentRepository();
    }

    @Override
    public RailPointRepository getRailPointRepository() {
        return delegate.getRailPointRepository();
    }

    /**
     * Bulk adds forward the caller's lists unchanged to the delegate's matching bulk methods.
     */
    @Override
    public void addRailPoints(List<RailPoint> points) {
        delegate.addRailPoints(points);
    }

    @Override
    public void addRailSegments(List<RailSegment> segments) {
        delegate.addRailSegments(segments);
    }
}
