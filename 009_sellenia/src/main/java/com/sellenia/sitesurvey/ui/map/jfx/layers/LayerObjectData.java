/*
 * Gives a layer object's id and the id of its map.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers;

import com.sellenia.survey.model.entity.ID;

public interface LayerObjectData {
	ID getId();
	ID getMapId();
}
