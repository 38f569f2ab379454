/*
 * Matches radios whose access point sits on a map whose name contains the search text. Both names
 * are upper-cased before comparing, so "floor" finds "FLOOR 2".
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

public class MapNameSpecification implements Specification<Radio> {
	private final String mapName;

	public MapNameSpecification(String mapName) {
		this.mapName = mapName;
	}

	public boolean matchesMapName(Radio r) {
		Position position = r.getOwner().getPosition();
		// Checked before getMap, so access points without a position return false without reading
		// a map.
		if (position instanceof NullPosition) {
			return false;
		}
		return position.getMap().getName().toUpperCase().contains(mapName.toUpperCase());
	}

	@Override
	public boolean matches(Radio object) {
		return matchesMapName(object);
	}

}
