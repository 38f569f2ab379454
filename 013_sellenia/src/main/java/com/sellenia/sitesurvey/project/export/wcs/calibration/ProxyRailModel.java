/*
 * Wraps a RailModel given at construction and forwards every call, with the same arguments, to it,
 * returning the delegate's result unchanged. The proxy keeps no state of its own, so all rail
 * points, segments, open spaces, links and listeners live in the delegate and are shared with any
 * other holder of it. Because the class is not final, a subclass can override single methods and
 * still inherit forwarding for the rest.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Rectangle;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.rails.OpenSpaceRepository;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.RailPointOpenSpaceLinkRepository;
import com.sellenia.sitesurvey.model.rails.RailPointRepository;
import com.sellenia.sitesurvey.model.rails.RailSegmentRepository;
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

public class ProxyRailModel implements RailModel {

  /**
   * The only state; final, so the proxy stays bound to one model for its lifetime.
   */
  private final RailModel delegate;

  /**
   * No null check here, so a null delegate is accepted and fails with a NullPointerException only
   * on the first forwarded call.
   */
  public ProxyRailModel(RailModel delegate) {
    this.delegate = delegate;
  }

  /**
   * Iterators come straight from the delegate, so whether they see later additions or removals is
   * decided by the delegate.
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

  @Override
  public OpenSpace getOpenSpace(ID id) {
    return delegate.getOpenSpace(id);
  }

  @Override
  public RailPoint getRailPoint(ID id) {
    return delegate.getRailPoint(id);
  }

  /**
   * Legacy-id lookups, like the ID lookups above, return whatever the delegate returns for an
   * unknown id; the proxy adds no check.
   */
  @Override
  public OpenSpace getOpenSpaceByLegacyId(long legacyId) {
    return delegate.getOpenSpaceByLegacyId(legacyId);
  }

  @Override
  public RailPoint getRailPointByLegacyId(long legacyId) {
    return delegate.getRailPointByLegacyId(legacyId);
  }

  @Override
  public void addOpenSpace(OpenSpace openSpace) {
    delegate.addOpenSpace(openSpace);
  }

  /**
   * Both overloads forward as is; the proxy does not check that the given points already belong to
   * the model.
   */
  @Override
  public void addRailSegment(RailPoint railPoint1, RailPoint railPoint2) {
    delegate.addRailSegment(railPoint1, railPoint2);
  }

  @Override
  public void addRailSegment(RailSegment railSegment) {
    delegate.addRailSegment(railSegment);
  }

  @Override
  public void link(RailPoint railPoint, OpenSpace openSpace) {
    delegate.link(railPoint, openSpace);
  }

  @Override
  public void unlink(RailPoint railPoint, OpenSpace openSpace) {
    delegate.unlink(railPoint, openSpace);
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
   * Both split overloads return the rail point the delegate creates or uses at the split.
   */
  @Override
  public RailPoint split(RailSegment segment, RailPoint splitUntil) {
    return delegate.split(segment, splitUntil);
  }

  @Override
  public RailPoint split(RailSegment segment, Position splitPosition) {
    return delegate.split(segment, splitPosition);
  }

  @Override
  public void removeRailSegment(RailSegment railSegment) {
    delegate.removeRailSegment(railSegment);
  }

  /**
   * Kept separate from removeRailSegment because the delegate exposes both operations; the proxy
   * maps each one to the delegate method with the same name.
   */
  @Override
  public void removeOnlyRailSegment(RailSegment segment) {
    delegate.removeOnlyRailSegment(segment);
  }

  @Override
  public boolean containsRailPoint(RailPoint railPoint) {
    return delegate.containsRailPoint(railPoint);
  }

  @Override
  public boolean containsOpenSpace(OpenSpace openSpace) {
    return delegate.containsOpenSpace(openSpace);
  }

  @Override
  public boolean containsRailSegment(RailSegment segment) {
    return delegate.containsRailSegment(segment);
  }

  @Override
  public void addRailPoint(RailPoint railPoint) {
    delegate.addRailPoint(railPoint);
  }

  @Override
  public void removeRailPoint(RailPoint railPoint) {
    delegate.removeRailPoint(railPoint);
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
   * Counts are read from the delegate on each call and are never cached, so they reflect changes
   * made through either the proxy or the delegate.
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
   * The overload with a distance limit and the one without it forward to the matching delegate
   * overload.
   */
  @Override
  public RailPoint findNearestRailPoint(
      Position position,
      double maxDistanceInMeters) {
    return delegate.findNearestRailPoint(position, maxDistanceInMeters);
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
   * Clears the delegate itself, so every other holder of the same delegate sees an empty model
   * afterwards.
   */
  @Override
  public void clear() {
    delegate.clear();
  }

  @Override
  public boolean containsRailSegment(
      RailPoint railPoint1,
      RailPoint railPoint2) {
    return delegate.containsRailSegment(railPoint1, railPoint2);
  }

  @Override
  public Iterator<RailSegment> findRailSegmentsByRailPoint(RailPoint railPoint) {
    return delegate.findRailSegmentsByRailPoint(railPoint);
  }

  @Override
  public Iterator<RailPoint> findRailPointsLinkedTo(OpenSpace openSpace) {
    return delegate.findRailPointsLinkedTo(openSpace);
  }

  @Override
  public Iterator<RailPoint> findAdjacentRailPoints(RailPoint railPoint) {
    return delegate.findAdjacentRailPoints(railPoint);
  }

  @Override
  public Iterator<Position> findInterSections(
      Position pos1,
      Position pos2) {
    return delegate.findInterSections(pos1, pos2);
  }

  /**
   * Filtering by Specification happens in the delegate; the proxy passes the spec through
   * untouched.
   */
  @Override
  public Iterator<RailPoint> findAllRailPoints(Specification<RailPoint> spec) {
    return delegate.findAllRailPoints(spec);
  }

  @Override
  public OpenSpaceSegment findNearestOpenSpaceSegment(Position position) {
    return delegate.findNearestOpenSpaceSegment(position);
  }

  @Override
  public boolean isLinkedToOpenSpace(RailPoint railPoint) {
    return delegate.isLinkedToOpenSpace(railPoint);
  }

  @Override
  public Iterator<RailPointOpenSpaceLink> findLinksByOpenSpace(
      OpenSpace openSpace) {
    return delegate.findLinksByOpenSpace(openSpace);
  }

  @Override
  public RailPointOpenSpaceLink findLinkByRailPoint(RailPoint railPoint) {
    return delegate.findLinkByRailPoint(railPoint);
  }

  @Override
  public boolean canLink(OpenSpace openSpace, RailPoint railPoint) {
    return delegate.canLink(openSpace, railPoint);
  }

  @Override
  public Iterator<OpenSpace> findAllOpenSpaces(Specification<OpenSpace> spec) {
    return delegate.findAllOpenSpaces(spec);
  }

  @Override
  public Iterator<RailSegment> findAllRailSegments(
      Specification<RailSegment> spec) {
    return delegate.findAllRailSegments(spec);
  }

  /**
   * Bounds are computed by the delegate for the given map.
   */
  @Override
  public Rectangle<Double> calculateTopologicalBounds(Map map) {
    return delegate.calculateTopologicalBounds(map);
  }

  @Override
  public void removeOrphanRailPoints() {
    delegate.removeOrphanRailPoints();
  }

  /**
   * Method name is kept as declared in RailModel, so the override must keep this spelling.
   */
  @Override
  public List<RailPoint> findRailPointsOnSegement(RailSegment railSegment) {
    return delegate.findRailPointsOnSegement(railSegment);
  }

  /**
   * Listeners are registered on the delegate, since the proxy has no listener list, so they are
   * notified by whatever the delegate reports.
   */
  @Override
  public void addUpdateListener(UpdateListener listener) {
    delegate.addUpdateListener(listener);
  }

  @Override
  public List<RailPoint> findRailPointsOnSegmentExcludingEndPoints(
      Map map,
      LineSegment segment) {
    return delegate.findRailPointsOnSegmentExcludingEndPoints(map, segment);
  }

  @Override
  public boolean isOrphan(RailPoint railPoint) {
    return delegate.isOrphan(railPoint);
  }

  @Override
  public boolean hasRailsOnMap(Map map) {
    return delegate.hasRailsOnMap(map);
  }

  /**
   * Like the other repository listener methods below, this one attaches the listener to the
   * delegate rather than to the proxy.
   */
  @Override
  public void addRailPointOpenSpaceLinkRepositoryListener(
      RepositoryListener<RailPointOpenSpaceLink> railPointOpenSpaceLinkListener
  ) {
    delegate.addRailPointOpenSpaceLinkRepositoryListener(
        railPointOpenSpaceLinkListener
    );
  }

  @Override
  public void addOpenSpaceRepositoryListener(
      RepositoryListener<OpenSpace> openSpaceListener) {
    delegate.addOpenSpaceRepositoryListener(openSpaceListener);
  }

  @Override
  public void addRailSegmentRepositoryListener(
      RepositoryListener<RailSegment> railSegmentListener
  ) {
    delegate.addRailSegmentRepositoryListener(railSegmentListener);
  }

  @Override
  public void addRailPointRepositoryListener(
      RepositoryListener<RailPoint> railPointListener) {
    delegate.addRailPointRepositoryListener(railPointListener);
  }

  /**
   * Deletion by map runs entirely in the delegate.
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
   * The repository getters hand out the delegate's own repositories, so changes made through them
   * skip any method a subclass of this proxy overrides.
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
   * Batch additions go to the delegate as one call rather than being split into single
   * addRailPoint calls, so a subclass overriding addRailPoint is not called for them.
   */
  @Override
  public void addRailPoints(List<RailPoint> railPoints) {
    delegate.addRailPoints(railPoints);
  }

  @Override
  public void addRailSegments(List<RailSegment> segments) {
    delegate.addRailSegments(segments);
  }
}
