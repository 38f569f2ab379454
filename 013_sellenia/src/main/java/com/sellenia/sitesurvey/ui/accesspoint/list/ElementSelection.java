/*
 * Gives read access to the set of selected elements and lets callers register for updates.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.event.UpdateListener;

import java.util.Set;

public interface ElementSelection<VALUE> {

    Set<VALUE> selectedElements();

    void addUpdateListener(UpdateListener updateListener);

}
