/*
 * Offers a handle candidate for the whole outline of a hole in the floor. It answers whether a map
 * position falls inside the hole's area and, when chosen, expands into one HoleInFloorPointHandle
 * per corner of that area. Equality and hashing use the hole and the repository, so two candidates
 * for the same hole and repository compare equal.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HoleInFloorPolygonHandleCandidate extends PolygonHandleCandidate {

  private final HoleInFloor holeInFloor;
  private final HoleInFloorRepository holeInFloorRepository;

  public HoleInFloorPolygonHandleCandidate(HoleInFloor holeInFloor,
      HoleInFloorRepository holeInFloorRepository) {
    this.holeInFloor = holeInFloor;
    this.holeInFloorRepository = holeInFloorRepository;
  }

  @Override
  public Iterator<Handle> createHandles() {
    List<Handle> list = new ArrayList<>();
    for (AreaPoint pt : Elements.of(holeInFloor.getArea().areaPointIterator())) {
      list.add(new HoleInFloorPointHandle(holeInFloor, pt));
    }
    return list.iterator();
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (o.getClass() != getClass()) {
      return false;
    }
    HoleInFloorPolygonHandleCandidate candidate = (HoleInFloorPolygonHandleCandidate) o;
    return candidate.holeInFloor.equals(holeInFloor)
        && candidate.holeInFloorRepository.equals(holeInFloorRepository);
  }

  @Override
  public int hashCode() {
    return holeInFloor.hashCode() ^ holeInFloorRepository.hashCode();
  }

  @Override
  public boolean includes(Position position) {
    return holeInFloor.getArea().contains(position);
  }

  @Override
  public Area getAreaOfEntity() {
    return holeInFloor.getArea();
  }

  public HoleInFloor getHoleInFloor() {
    return holeInFloor;
  }
}
