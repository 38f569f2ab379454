/*
 * Supplies PositionFactory callers with positions converted by SuggestedPosition.createFrom,
 * through one shared stateless instance.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.SuggestedPosition;
import com.sellenia.survey.model.map.Position;

public class SuggestedPositionFactory implements PositionFactory {
	
	public static final SuggestedPositionFactory SUGGESTED_POSITION_FACTORY = new SuggestedPositionFactory();

	@Override
	public Position create(Position position) {
		return SuggestedPosition.createFrom(position);
	}

}
