/*
 * Supplies the two end-point handles for one edge of a coverage area. It also reports where that
 * edge lies once mapped through a transform, and whether it belongs to a given map. Both map
 * checks compare only the owning area's map, so they always give the same answer. Equality and
 * hash code cover the segment, the area and the repository together.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.survey.model.map.AreaSegment;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Creates handles for the end points of a line segment of a Coverage Area.
 *
 */
public class CoverageAreaSegmentHandleCandidate extends LineSegmentHandleCandidate {

  private final AreaSegment areaSegment;
  private final CoverageArea coverageArea;
  private final CoverageAreaRepository repo;

  public CoverageAreaSegmentHandleCandidate(final AreaSegment areaSegment, final CoverageArea coverageArea,
      final CoverageAreaRepository repo) {
    this.areaSegment = areaSegment;
    this.coverageArea = coverageArea;
    this.repo = repo;
  }

  @Override
  public LineSegment toLineSegment(final Transform transform) {
    // Both stored end points go through the same transform, so the segment is in the transform's
    // target space and not in map coordinates.
    return new LineSegment(transform.transform(areaSegment.getP1().getPoint()), transform.transform(areaSegment.getP2()
      .getPoint()));
  }

  @Override
  public boolean hasBothEndsOnMap(final Map map) {
    // Both end points come from one area, which has a single map, so the edge lies either wholly
    // on the map or wholly off it.
    return coverageArea.getMap().equals(map);
  }

  @Override
  public boolean hasOneEndOnMap(final Map map) {
    // Returns the same result as hasBothEndsOnMap for the same reason: an edge can never sit half
    // on a map.
    return coverageArea.getMap().equals(map);
  }

  @Override
  public Iterator<Handle> createHandles() {
    // Sized for exactly the two end points, added in P1 then P2 order; every call builds new
    // handle objects.
    final List<Handle> result = new ArrayList<>(2);
    result.add(new CoverageAreaPointHandle(coverageArea, repo, areaSegment.getP1()));
    result.add(new CoverageAreaPointHandle(coverageArea, repo, areaSegment.getP2()));
    return result.iterator();
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal candidates always get equal hash codes.
    return areaSegment.hashCode() ^ coverageArea.hashCode() ^ repo.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    // Compares exact classes, so a subclass instance is never equal to this class, and equals
    // stays symmetric.
    if (obj.getClass() != getClass()) {
      return false;
    }
    final CoverageAreaSegmentHandleCandidate that = (CoverageAreaSegmentHandleCandidate) obj;
    return that.areaSegment.equals(areaSegment) && that.coverageArea.equals(coverageArea) && that.repo.equals(repo);
  }
}
