/*
 * Extends a group with its options, its current selection, bulk add and remove, and listeners for
 * option changes.
 */
package com.sellenia.sitesurvey.model;

import com.sellenia.commons.event.UpdateListener;

import java.util.Collection;
import java.util.Set;

public interface GroupSelection<T> extends Group<T> {

    Set<T> getOptions();

    Set<T> getSelection();

    void add(Collection<T> items);

    void remove(Collection<T> items);

    void addOptionsUpdateListener(UpdateListener listener);

}
