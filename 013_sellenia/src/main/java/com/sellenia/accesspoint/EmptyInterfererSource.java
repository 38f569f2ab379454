/*
 * Interferer source with no interferers and no updates: it returns an immutable empty set and
 * ignores listeners, and backs InterfererSource.NONE.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.interferer.Interferer;

import java.util.Collections;
import java.util.Set;

class EmptyInterfererSource implements InterfererSource{

	@Override
	public Set<Interferer> getInterferers() {
		return Collections.emptySet();
	}

	@Override
	public void addUpdateListener(UpdateListener listener) {
		// no updates ever
	}
	
}
