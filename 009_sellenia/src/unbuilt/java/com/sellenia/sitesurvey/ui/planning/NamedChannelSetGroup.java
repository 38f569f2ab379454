/*
 * Keeps a fixed, ordered list of channel set options and a changeable selection, notifying
 * registered update listeners whenever the selection actually changes.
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
    private final UpdateSupport selectionSupport;
    private final Set<NamedChannelSet> selection;
    private final Set<NamedChannelSet> options;

    public NamedChannelSetGroup(Collection<NamedChannelSet> options, Collection<NamedChannelSet> selection) {
        this.selectionSupport = new UpdateSupport();
        // Copying into a LinkedHashSet drops duplicates but keeps the caller's order for
        // listOptions, and the unmodifiable wrapper rejects any change.
        this.options = Collections.unmodifiableSet(new LinkedHashSet<>(options));
        // The selection is its own copy, so later changes to the passed collection do not alter
        // it.
        this.selection = new HashSet<>(selection);
    }

    @Override
    public void add(NamedChannelSet item) {
        // Listeners are notified only when the set changed, so adding an item that is already
        // selected fires nothing.
        if (selection.add(item)) {
            selectionSupport.stateUpdated();
        }
    }

    @Override
    public boolean contains(NamedChannelSet item) {
        return selection.contains(item);
    }

    @Override
    public void remove(NamedChannelSet item) {
        if (selection.remove(item)) {
            selectionSupport.stateUpdated();
        }
    }

    public List<NamedChannelSet> listOptions() {
        return new ArrayList<>(options);
    }

    public void addUpdateListener(UpdateListener listener) {
        selectionSupport.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        selectionSupport.removeUpdateListener(listener);
    }

    public Collection<NamedChannelSet> getSelection() {
        // Returns a copy, so callers can change the selection only through add and remove.
        return new HashSet<>(selection);
    }

}
