/*
 * Clears the interferer selection on every add, remove or update in the interferer repository,
 * whether one element or a list. The selection is therefore emptied whenever the repository's
 * contents or elements change. The manager only acts when its selection is non-empty.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class InterfererRepositoryListener implements RepositoryListener<Interferer> {
	final InterfererSelectionManager owner;

	InterfererRepositoryListener(InterfererSelectionManager interfererSelectionManager) {
		this.owner = interfererSelectionManager;
	}

	@Override
	public void elementAdded(Interferer interferer) {
		owner.clearInterferers();
	}

	@Override
	public void elementsAdded(List<Interferer> list) {
		owner.clearInterferers();
	}

	@Override
	public void elementRemoved(Interferer interferer) {
		owner.clearInterferers();
	}

	@Override
	public void elementsRemoved(List<Interferer> list) {
		owner.clearInterferers();
	}

	@Override
	public void elementUpdated(Interferer interferer, String s) {
		owner.clearInterferers();
	}

	@Override
	public void elementsUpdated(List<Interferer> list, String s) {
		owner.clearInterferers();
	}
}
