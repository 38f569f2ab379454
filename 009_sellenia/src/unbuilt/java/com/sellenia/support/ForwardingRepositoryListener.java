/*
 * Adapts a repository's events onto one UpdateListener. Every add, remove or update, single or
 * bulk, results in exactly one stateUpdated() call, and the single-element overrides are routed
 * through the entity methods.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class ForwardingRepositoryListener implements RepositoryListener{
	final UpdateListener listener;

	ForwardingRepositoryListener(CoverageUpdateWiring wiring, UpdateListener listener) {
		this.listener = listener;
	}

	public void entityAdded(Entity entity) {
		this.listener.stateUpdated();
	}

	/**
	 * A bulk event of any size, even an empty list, triggers one notification.
	 */
	public void elementsAdded(List elements) {
		this.listener.stateUpdated();
	}

	public void entityRemoved(Entity entity) {
		this.listener.stateUpdated();
	}

	public void elementsRemoved(List elements) {
		this.listener.stateUpdated();
	}

	public void entityUpdated(Entity entity, String property) {
		this.listener.stateUpdated();
	}

	@Override
	public void elementsUpdated(List elements, String property) {
		this.listener.stateUpdated();
	}

	/**
	 * Elements must be Entity instances, or the cast throws ClassCastException.
	 */
	@Override
	public void elementUpdated(Object entity, String property) {
		this.entityUpdated((Entity)entity, property);
	}

	@Override
	public void elementRemoved(Object entity) {
		this.entityRemoved((Entity)entity);
	}

	@Override
	public void elementAdded(Object entity) {
		this.entityAdded((Entity)entity);
	}
}
