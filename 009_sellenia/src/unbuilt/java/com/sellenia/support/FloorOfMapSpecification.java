package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.survey.model.map.Map;

/**
 * Matches floors whose map equals the given map. A floor without a map matches only when the given
 * map is the null map.
 */
class FloorOfMapSpecification implements Specification<Floor> {
	/**
	 * The map.
	 */
	final Map map;

	FloorOfMapSpecification(DefaultBuildingService service, Map map) {
		this.map = map;
	}

	@Override
	public boolean matches(Floor o) {
		return isOnMap(o);
	}

	/**
	 * Checks whether a given {@link Floor} is attached to a given
	 * {@link Map}.
	 *
	 * @param floor the given {@link Floor}, not null.
	 * @return <code>true</code> iff the floor is on the map.
	 */
	public boolean isOnMap(Floor floor) {
		return floor.getMap().equals(map);
	}
}
