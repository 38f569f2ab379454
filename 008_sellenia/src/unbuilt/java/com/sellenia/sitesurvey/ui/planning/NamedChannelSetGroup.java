/*
 * Holds a fixed, ordered list of channel-set options and a changeable selection, and notifies
 * listeners only when the selection really changes. The options are copied once and can't be
 * modified afterwards. The add method does not check a channel set against the options. Every
 * getter returns a fresh copy, so callers never change the internal sets.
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

  private final Set<NamedChannelSet> options;
  private final Set<NamedChannelSet> selection;
  private final UpdateSupport selectionSupport = new UpdateSupport();

  public NamedChannelSetGroup(final Collection<NamedChannelSet> options, final Collection<NamedChannelSet> initialSelection) {
    // LinkedHashSet keeps the options in their first-seen order and drops duplicates; the
    // unmodifiable wrapper blocks later changes.
    this.options = Collections.unmodifiableSet(new LinkedHashSet<>(options));
    selection = new HashSet<>(initialSelection);
  }

  @Override
  public void add(final NamedChannelSet t) {
    // Adding a channel set that is already selected returns false and fires no update.
    final boolean added = selection.add(t);
    if (added) {
      selectionSupport.stateUpdated();
    }
  }

  @Override
  public boolean contains(final NamedChannelSet t) {
    return selection.contains(t);
  }

  @Override
  public void remove(final NamedChannelSet t) {
    // Removing a channel set that is not selected fires no update.
    final boolean removed = selection.remove(t);
    if (removed) {
      selectionSupport.stateUpdated();
    }
  }

  public List<NamedChannelSet> listOptions() {
    return new ArrayList<>(options);
  }

  @Override
  public void addUpdateListener(final UpdateListener listener) {
    selectionSupport.addUpdateListener(listener);
  }

  @Override
  public void removeUpdateListener(final UpdateListener listener) {
    selectionSupport.removeUpdateListener(listener);
  }

  public Collection<NamedChannelSet> getSelection() {
    // The copy has no defined order, unlike listOptions.
    return new HashSet<>(selection);
  }

}
