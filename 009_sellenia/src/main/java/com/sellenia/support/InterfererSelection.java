/*
 * Read-only view of selected interferers with change notification; EMPTY is one shared instance
 * that holds none.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.interferer.Interferer;

import java.util.Set;

public interface InterfererSelection {
    InterfererSelection EMPTY = new EmptyInterfererSelection();
    Set<Interferer> getInterferers();

    void addUpdateListener(UpdateListener listener);
}
