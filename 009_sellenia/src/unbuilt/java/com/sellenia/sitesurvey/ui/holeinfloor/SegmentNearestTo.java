/*
 * Reduces a set of hole segments pairwise to the one nearest a given map position, keeping one of
 * two candidates at each step.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

public class SegmentNearestTo implements GatherOperation<HoleInFloorSegment, HoleInFloorSegment> {

  private final Position modelPosition;

  public SegmentNearestTo(Position modelPosition) {
    this.modelPosition = modelPosition;
  }

  @Override
  public HoleInFloorSegment perform(HoleInFloorSegment one, HoleInFloorSegment two) {
    Map mapOfSegment = one.getIt().getArea().getMap();
    if (!mapOfSegment.equals(modelPosition.getMap())) {
      return two;
    }
    if (one.asLineSegment().distanceFrom(modelPosition.getPoint()) < two.asLineSegment()
        .distanceFrom(modelPosition.getPoint())) {
      return one;
    }
    return two;
  }
}
