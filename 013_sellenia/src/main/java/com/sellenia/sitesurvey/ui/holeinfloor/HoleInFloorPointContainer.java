/*
 * Gives the area-drawing tool a single vertex of a hole to move: setLocation writes straight into
 * that AreaPoint, and getIt returns the hole that owns it.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.ui.area.PointContainer;
import com.sellenia.survey.model.map.AreaPoint;

class HoleInFloorPointContainer implements PointContainer<HoleInFloor> {

    final HoleInFloorBehaviorSupport owner;

    final HoleInFloor holeInFloor;

    final AreaPoint areaPoint;

    HoleInFloorPointContainer(HoleInFloorBehaviorSupport owner, AreaPoint areaPoint, HoleInFloor holeInFloor) {
        this.owner = owner;
        this.areaPoint = areaPoint;
        this.holeInFloor = holeInFloor;
    }

    @Override
    public void setLocation(Point<Double> point) {
        // Changes the point in place, so the hole's area sees the new location without being
        // rebuilt.
        areaPoint.setPoint(point);
    }

    @Override
    public HoleInFloor getIt() {
        return holeInFloor;
    }

}
