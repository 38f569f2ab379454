/*
 * Keeps the building selection's options in step with the building repository. Each add, remove or
 * update event, single or batch, calls refreshBuildingOptions on the service, which reloads the
 * full building list. The event arguments are never read, so one event costs the same as a batch.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class BuildingListener implements RepositoryListener<Building> {
	final DefaultBuildingService service;

	BuildingListener(DefaultBuildingService aService) {
		this.service = aService;
	}

	@Override
	public void elementAdded(final Building building) {
		this.service. refreshBuildingOptions();
	}

	@Override
	public void elementsAdded(List<Building> elements) {
		this.service. refreshBuildingOptions();
	}

	@Override
	public void elementRemoved(final Building building) {
		this.service. refreshBuildingOptions();
	}

	@Override
	public void elementsRemoved(List<Building> elements) {
		this.service. refreshBuildingOptions();
	}

	@Override
	public void elementUpdated(final Building building, final String property) {
		this.service. refreshBuildingOptions();
	}

	@Override
	public void elementsUpdated(List<Building> elements, String aProperty) {
		this.service. refreshBuildingOptions();
	}
}
