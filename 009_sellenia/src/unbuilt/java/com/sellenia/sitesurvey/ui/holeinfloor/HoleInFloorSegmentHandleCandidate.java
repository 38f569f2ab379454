/*
 * Offers a handle candidate for one edge of a hole in the floor. It can be drawn as a line segment
 * after a scale transform and can report whether it lies on a given map. When chosen, it expands
 * into two point handles, one for each end of the edge. Equality and hashing use the segment and
 * the hole.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.survey.model.map.AreaSegment;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HoleInFloorSegmentHandleCandidate extends LineSegmentHandleCandidate {

  private final AreaSegment areaSegment;
  private final HoleInFloor holeInFloor;


  public HoleInFloorSegmentHandleCandidate(AreaSegment areaSegment, HoleInFloor holeInFloor) {
    this.areaSegment = areaSegment;
    this.holeInFloor = holeInFloor;
  }


  @Override
  public LineSegment toLineSegment(ScaleTransform transform) {
    return new LineSegment(transform.transform(areaSegment.getP1().getPoint()),
        transform.transform(areaSegment.getP2().getPoint()));
  }

  @Override
  public boolean hasBothEndsOnMap(Map map) {
    return holeInFloor.getMap().equals(map);
  }

  @Override
  public boolean hasOneEndOnMap(Map map) {
    return holeInFloor.getMap().equals(map);
  }

  @Override
  public Iterator<Handle> createHandles() {

    List<Handle> list = new ArrayList<>(2);
    list.add(new HoleInFloorPointHandle(holeInFloor, areaSegment.getP1()));
    list.add(new HoleInFloorPointHandle(holeInFloor, areaSegment.getP2()));
    return list.iterator();
  }

  @Override
  public int hashCode() {
    return areaSegment.hashCode() ^ holeInFloor.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (o.getClass() != getClass()) {
      return false;
    }
    HoleInFloorSegmentHandleCandidate candidate = (HoleInFloorSegmentHandleCandidate) o;
    return candidate.areaSegment.equals(areaSegment) && candidate.holeInFloor.equals(holeInFloor);
  }
}
