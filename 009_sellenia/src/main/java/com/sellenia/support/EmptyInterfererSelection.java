/*
 * Null-object selection that always returns an empty interferer set and drops every listener,
 * because its content can never change.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.interferer.Interferer;

import java.util.Collections;
import java.util.Set;

class EmptyInterfererSelection implements InterfererSelection {
    @Override
    public Set<Interferer> getInterferers() {
        return Collections.emptySet();
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        //NOP
    }
}
