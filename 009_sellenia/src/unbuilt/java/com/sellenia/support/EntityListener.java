/*
 * Turns every repository event into one state-update notification. Each add, remove or update
 * call, single or batch, fires the service's shared UpdateSupport, so listeners registered through
 * addUpdateListener hear of any change in the repositories this is attached to. The entities and
 * property names passed in are ignored.
 */
package com.sellenia.support;

import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class EntityListener<T extends Entity> implements RepositoryListener<T> {
	final DefaultBuildingService service;

	EntityListener(DefaultBuildingService aService) {
		this.service = aService;
	}

	@Override
	public void elementAdded(final T entity) {
		this.service. updates.stateUpdated();
	}

	@Override
	public void elementsAdded(List<T> elements) {
		this.service. updates.stateUpdated();
	}

	@Override
	public void elementRemoved(final T entity) {
		this.service. updates.stateUpdated();
	}

	@Override
	public void elementsRemoved(List<T> elements) {
		this.service. updates.stateUpdated();
	}

	@Override
	public void elementUpdated(T entity, String aProperty) {
		this.service. updates.stateUpdated();
	}

	@Override
	public void elementsUpdated(List<T> elements, String aProperty) {
		this.service. updates.stateUpdated();
	}
}
