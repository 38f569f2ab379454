/*
 * Holds a fixed, ordered set of named channel set options and a mutable selection of them, and
 * notifies update listeners only when the selection actually changes. Options keep their
 * first-seen input order with duplicates dropped. The selection is unordered, and add does not
 * check it against the options.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.wifi.NamedChannelSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NamedChannelSetGroup implements Group<NamedChannelSet> {

    /**
     * Fires on selection changes only; options never change.
     */
    private final UpdateSupport selectionSupport = new UpdateSupport();
    private final Set<NamedChannelSet> options;
    private final Set<NamedChannelSet> selection;

    public NamedChannelSetGroup(Collection<NamedChannelSet> options, Collection<NamedChannelSet> selectedValues) {
        this.options = Collections.unmodifiableSet(new LinkedHashSet<>(options));
        this.selection = new HashSet<>(selectedValues);
    }

    @Override
    public void add(NamedChannelSet value) {
        // Adding an already selected value fires no update.
        if (selection.add(value)) {
            selectionSupport.stateUpdated();
        }
    }

    @Override
    public boolean contains(NamedChannelSet value) {
        return selection.contains(value);
    }

    @Override
    public void remove(NamedChannelSet value) {
        if (selection.remove(value)) {
            selectionSupport.stateUpdated();
        }
    }

    public List<NamedChannelSet> listOptions() {
        // Returns a fresh list in the original option order on each call.
        return new ArrayList<>(options);
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        selectionSupport.addUpdateListener(listener);
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        selectionSupport.removeUpdateListener(listener);
    }

    public Collection<NamedChannelSet> getSelection() {
        // Returns an unordered copy, so changing it does not alter the group.
        return new HashSet<>(selection);
    }
}
