/*
 * Offers a handle for one corner point of a hole in the floor. It reports where that point sits on
 * the map and, when chosen, builds a HoleInFloorPointHandle for the same hole and point.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

public class HoleInFloorPointHandleCandidate extends PointHandleCandidate {

  private final HoleInFloor holeInFloor;
  private final AreaPoint areaPoint;
  private final HoleInFloorRepository holeInFloorRepository;

  public HoleInFloorPointHandleCandidate(HoleInFloor holeInFloor,
      AreaPoint areaPoint,
      HoleInFloorRepository holeInFloorRepository) {
    this.holeInFloor = holeInFloor;
    this.areaPoint = areaPoint;
    this.holeInFloorRepository = holeInFloorRepository;
  }

  @Override
  public Position getPosition() {
    return holeInFloor.getArea().getMap().createPosition(areaPoint.getPoint());
  }

  @Override
  public Handle createHandle() {
    return new HoleInFloorPointHandle(holeInFloor, areaPoint);
  }

  @Override
  public int hashCode() {
    return holeInFloor.hashCode()
         ^ areaPoint.hashCode()
         ^ holeInFloorRepository.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (o.getClass() != getClass()) {
      return false;
    }
    HoleInFloorPointHandleCandidate candidate = (HoleInFloorPointHandleCandidate) o;
    return candidate.areaPoint.equals(areaPoint)
        && candidate.holeInFloor.equals(holeInFloor)
        && candidate.holeInFloorRepository.equals(holeInFloorRepository);
  }
}
