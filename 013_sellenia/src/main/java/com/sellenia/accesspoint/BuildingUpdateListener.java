/*
 * Makes the model pick its first axis option again whenever a building element is updated; other
 * events use the base listener's handling.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.survey.repository.BaseRepositoryListener;

class BuildingUpdateListener extends BaseRepositoryListener<Building> {
	final AlignmentAxisModel model;

	BuildingUpdateListener(AlignmentAxisModel alignmentAxisModel) {
		this.model = alignmentAxisModel;
	}

	@Override
	public void elementUpdated(Building building, String s) {
		model.refreshSelectedOption();
	}
}
