/*
 * Wraps one edge of a hole's outline so that it can be tested for nearness to a point, turned into
 * a plain line segment, and traced back to the hole it belongs to.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.ui.area.Segment;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.AreaSegment;

public class HoleInFloorSegment implements Segment<HoleInFloor> {

  private final HoleInFloor holeInFloor;
  private final AreaSegment areaSegment;

  public HoleInFloorSegment(HoleInFloor holeInFloor, AreaSegment areaSegment) {
    this.holeInFloor = holeInFloor;
    this.areaSegment = areaSegment;
  }

  @Override
  public boolean isWithInDistance(Point<Double> point, double distance) {
    LineSegment segment = asLineSegment();
    Point<Double> projectedPoint = segment.project(point);
    if (projectedPoint.distance(point) < distance) {
      return true;
    }
    return false;
  }

  @Override
  public HoleInFloor getIt() {
    return holeInFloor;
  }

  @Override
  public AreaPoint getFirstPoint() {
    return areaSegment.getP1();
  }

  @Override
  public LineSegment asLineSegment() {
    return areaSegment.toLineSegment();
  }
}
