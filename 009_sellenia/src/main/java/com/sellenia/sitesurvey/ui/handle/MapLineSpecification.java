/*
 * Specification that filters line-segment handle candidates against the map fixed at construction;
 * unlike isWithinDistance, which demands both ends on the map, matching rests on hasOneEndOnMap.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;

public class MapLineSpecification implements Specification<LineSegmentHandleCandidate>{

	private final Map map;

	public MapLineSpecification(Map map) {
		this.map = map;
	}
	
	@Override
	public boolean matches(LineSegmentHandleCandidate candidate) {
        return candidate.hasOneEndOnMap(map); // one end on the map is enough
	}
}
