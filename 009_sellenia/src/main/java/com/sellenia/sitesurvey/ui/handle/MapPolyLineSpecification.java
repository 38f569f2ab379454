/*
 * Specification that accepts a polyline handle candidate when its isOnMap check passes for the map
 * fixed at construction.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;

public class MapPolyLineSpecification implements Specification<PolyLineHandleCandidate>{

	private final Map map;

	public MapPolyLineSpecification(Map map) {
		this.map = map;
	}
	
	@Override
	public boolean matches(PolyLineHandleCandidate candidate) {
        return candidate.isOnMap(map);
	}
}
