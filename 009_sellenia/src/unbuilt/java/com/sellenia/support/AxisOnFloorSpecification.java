/*
 * Matches alignment axes whose position on the floor's map is not unknown. The building service
 * uses it to find the axes placed on one floor, and a floor with fewer than two of them is
 * reported as missing alignment.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;

class AxisOnFloorSpecification implements Specification<AlignmentAxis> {
	final Floor floor;

	AxisOnFloorSpecification(DefaultBuildingService service, Floor floor) {
		this.floor = floor;
	}

	@Override
	public boolean matches(AlignmentAxis obj) {
		return isPlacedOnFloorMap(obj);
	}

	public boolean isPlacedOnFloorMap(AlignmentAxis axis) {
		if (!axis.getPositionForMap(floor.getMap()).isUnknown()) {
			return true;
		}
		return false;
	}
}
