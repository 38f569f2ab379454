/*
 * Specification that accepts a cable segment only when the segment reports itself as on the map
 * fixed at construction, which narrows cable segments to that one map.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.survey.model.map.Map;

public class MapCableSegmentSpecification implements Specification<CableSegment>{

	private final Map map;

	public MapCableSegmentSpecification(Map map) {
		this.map = map;
	}
	
	@Override
	public boolean matches(CableSegment cableSegment) {
		return cableSegment.isOnMap(map);
	}
}
