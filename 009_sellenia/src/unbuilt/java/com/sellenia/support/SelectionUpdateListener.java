/*
 * Follows the active map selection. On each update it reads the selection again and, if a map is
 * selected, asks the service to select that map's building.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;

class SelectionUpdateListener implements UpdateListener {
	final ActiveMapSelection selection;
	final DefaultBuildingService service;

	SelectionUpdateListener(DefaultBuildingService aService, ActiveMapSelection aSelection) {
		this.service = aService;
		this.selection = aSelection;
	}

	@Override
	public void stateUpdated() {
		if(this.selection.hasMapSelected()) {
			// The cast assumes that whenever hasMapSelected is true, the selected object is a Map.
			Map map = (Map) this.selection.getSelectedObject();
			this.service.selectBuildingForMap(map);
		}
	}
}
