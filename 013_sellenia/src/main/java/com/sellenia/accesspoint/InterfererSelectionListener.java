/*
 * Mirrors the handle system's selection into the manager. Only interferer handles count. An empty
 * selection of them clears the manager's set, and otherwise the set is replaced by the interferers
 * behind those handles.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.ui.handle.HandleSelectionListener;
import com.sellenia.sitesurvey.ui.interferer.InterfererHandle;

import java.util.Set;
import java.util.stream.Collectors;

class InterfererSelectionListener implements HandleSelectionListener {

	final InterfererSelectionManager owner;

	InterfererSelectionListener(InterfererSelectionManager interfererSelectionManager) {
		this.owner = interfererSelectionManager;
	}

	@Override
	public void selectionUpdated() {
		// Does nothing while the repository holds no interferers; this also avoids reading the
		// handle selection in that case.
		if(owner.interfererRepository.isEmpty()) {
			return;
		}

		// Other handle types in the selection are filtered out; collecting into a set drops
		// duplicates.
		Set<InterfererHandle> handles = owner.handleSystem.getHandleSelection()
				.handles()
				.filter(InterfererHandle.class::isInstance)
				.map(InterfererHandle.class::cast)
				.collect(Collectors.toSet());

		if(handles.isEmpty()) {
			owner.clearInterferers();
		} else {
			Set<Interferer> selections = handles.stream().map(InterfererHandle::getInterferer).collect(Collectors.toSet());
			owner.setInterferers(selections);
		}
	}
}
