/*
 * Contract for a set of interferers whose changes can be observed; NONE is a shared empty source
 * for callers that have none.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.interferer.Interferer;

import java.util.Set;

/**
 * Provides access to a set of Interferers.
 */
public interface InterfererSource {

	InterfererSource NONE = new EmptyInterfererSource();

    Set<Interferer> getInterferers();
    void addUpdateListener(UpdateListener listener);
}
