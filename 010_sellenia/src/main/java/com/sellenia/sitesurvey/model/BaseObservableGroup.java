/*
 * Keeps a set of options in their given order and a separate set of selected elements, and reports
 * changes to listeners. Each add or remove that changes the selection fires the plain selection
 * listeners once, then the push listeners once for every element that joined or left. Options
 * change only through setOptions, which has its own listeners. Callers read both sets through
 * read-only views of the live sets.
 */
package com.sellenia.sitesurvey.model;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class BaseObservableGroup<T> implements GroupSelection<T> {

    /**
     * Selection listeners hear one event per changing call, single or bulk; options listeners hear
     * only setOptions.
     */
    private final UpdateSupport selectionSupport;
    private final UpdateSupport optionsSupport;
    private final PushUpdateSupport<T> addedSupport = new PushUpdateSupport<>();
    private final PushUpdateSupport<T> removedSupport = new PushUpdateSupport<>();
    private final Set<T> options;
    private final Set<T> selection;

    public BaseObservableGroup(Collection<T> options, Collection<T> initialSelection) {
        selectionSupport = new UpdateSupport();
        optionsSupport = new UpdateSupport();
        // The LinkedHashSet copy keeps the caller's order and drops duplicates; nothing here
        // requires selected elements to be among the options.
        this.options = new LinkedHashSet<T>(options);
        selection = new HashSet<T>(initialSelection);
    }

    @Override
    public void add(T element) {
        // Set.add is false for an element already selected, so repeating an add fires nothing.
        boolean added = selection.add(element);
        if (added) {
            this.selectionSupport.stateUpdated();
            this.addedSupport.updated(element);
        }
    }

    @Override
    public boolean contains(T element) {
        return this.selection.contains(element);
    }

    @Override
    public void remove(T element) {
        boolean removed = selection.remove(element);
        if (removed) {
            this.selectionSupport.stateUpdated();
            this.removedSupport.updated(element);
        }
    }

    /**
     * The listener hears each element that joins the selection, after the selection listeners.
     */
    public void onAdd(PushUpdateListener<T> listener) {
        this.addedSupport.addListener(listener);
    }

    public void onRemove(PushUpdateListener<T> listener) {
        this.removedSupport.addListener(listener);
    }

    /**
     * Sequential filtering with selection::add both adds and tests, so duplicates inside the
     * argument count once: with selection {a}, adding [a, b, b] gives added = [b], one selection
     * event and one push for b.
     */
    @Override
    public void add(Collection<T> elements) {
        // One selection event for the whole collection; the push listeners hear each element that joined.
        List<T> added = elements.stream().filter(selection::add).collect(Collectors.toList());
        if (!added.isEmpty()) {
            this.selectionSupport.stateUpdated();
            added.forEach(this.addedSupport::updated);
        }
    }

    @Override
    public void remove(Collection<T> elements) {
        // Copying first lets a caller pass getSelection() itself, a live view of selection,
        // without the set changing under its own iteration.
        List<T> removed = new ArrayList<>(elements).stream().filter(selection::remove).collect(Collectors.toList());
        if (!removed.isEmpty()) {
            this.selectionSupport.stateUpdated();
            removed.forEach(this.removedSupport::updated);
        }
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        this.selectionSupport.removeUpdateListener(listener);
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        this.selectionSupport.addUpdateListener(listener);
    }

    @Override
    public Set<T> getOptions() {
        return Collections.unmodifiableSet(options);
    }

    @Override
    public Set<T> getSelection() {
        return Collections.unmodifiableSet(this.selection);
    }

    /**
     * Both sets are refilled in place, so earlier views from getOptions and getSelection show the
     * new contents; only options listeners fire, and selection and push listeners hear nothing of
     * the replaced selection.
     */
    public void setOptions(Collection<T> newOptions, Collection<T> newSelection) {
        options.clear();
        options.addAll(newOptions);

        selection.clear();
        selection.addAll(newSelection);

        optionsSupport.stateUpdated();
    }

    @Override
    public void addOptionsUpdateListener(UpdateListener listener) {
        this.optionsSupport.addUpdateListener(listener);
    }

}
