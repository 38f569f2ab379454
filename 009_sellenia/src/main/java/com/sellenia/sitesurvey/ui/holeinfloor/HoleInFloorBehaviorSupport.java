/*
 * Adapts hole-in-floor entities to the generic area-editing behaviour, forwarding adds, removals
 * and state changes to the injected repository. Editing runs through the completed state:
 * areaPointContainerFrom clears the completed flag and notifies the repository before handing back
 * a container that moves one point, and complete sets the flag again and notifies. A hole's area
 * counts as valid once it has at least three points.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.ui.area.AreaBehaviorSupport;
import com.sellenia.sitesurvey.ui.area.PointContainer;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;

public class HoleInFloorBehaviorSupport implements AreaBehaviorSupport<HoleInFloor> {

    private final HoleInFloorRepository holeInFloorRepository;

    public HoleInFloorBehaviorSupport(HoleInFloorRepository holeInFloorRepository) {
        this.holeInFloorRepository = holeInFloorRepository;
    }

    @Override
    public void add(HoleInFloor holeInFloor) {
        holeInFloorRepository.add(holeInFloor);
    }

    @Override
    public Area getAreaFrom(HoleInFloor holeInFloor) {
        return holeInFloor.getArea();
    }

    @Override
    public PointContainer<HoleInFloor> areaPointContainerFrom(HoleInFloor holeInfloor, AreaPoint areaPoint) {
        final HoleInFloor floor = holeInfloor;
        // Reopening the hole is reported to the repository before the container is returned, so
        // listeners see the incomplete state before the caller moves any point.
        floor.setCompleted(false);
        holeInFloorRepository.entityUpdated(floor);
        return new PointContainer<HoleInFloor>() {
            @Override
            public void setLocation(Point<Double> location) {
                // The point is moved in place and no repository notification is made here.
                areaPoint.setPoint(location);
            }

            @Override
            public HoleInFloor getIt() {
                return floor;
            }
        };
    }

    @Override
    public HoleInFloor createWith(Area area) {
        return new HoleInFloor(area, false);
    }

    @Override
    public void remove(HoleInFloor holeInFloor) {
        holeInFloorRepository.remove(holeInFloor);
    }

    @Override
    public void areaUpdated(HoleInFloor holeInFloor) {}

    @Override
    public HoleInFloor complete(HoleInFloor completed) {
        completed.setCompleted(true);
        holeInFloorRepository.entityUpdated(completed);
        return completed;
    }

    @Override
    public boolean isAreaValid(HoleInFloor holeInFloor) {
        // A valid area needs three or more points, so a two-point area, which is a single segment,
        // returns false.
        return holeInFloor.getArea().getPointCount() > 2;
    }

}
