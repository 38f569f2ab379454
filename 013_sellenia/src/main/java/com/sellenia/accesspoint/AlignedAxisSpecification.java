/*
 * Filters alignment axes down to those whose position on one floor's map is known, so the floor
 * service can count how many axes are placed on that floor.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;

class AlignedAxisSpecification implements Specification<AlignmentAxis> {
    final FloorService floorService;
    final Floor floor;

    AlignedAxisSpecification(FloorService floorService, Floor floor) {
        this.floorService = floorService;
        this.floor = floor;
    }

    @Override
    public boolean matches(AlignmentAxis axis) {
        return !axis.getPositionForMap(floor.getMap()).isUnknown();
    }
}
