package com.sellenia.sitesurvey.selection;

import com.sellenia.commons.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Useful for building list-selection easily.
 * <p>
 * Assumes that the options are all equal in such function that getSelectedObject.equals(option). It might be
 * useful to fix this assumption to be a function as we might wish to use this for something else than list
 * selections.
 */
public class BaseObjectSelection<T> extends AbstractObjectSelection<T> {

    /**
     * Current selection; null means nothing is selected.
     */
    private T selection;

    /**
     * The option a caller picked as the default (e.g. the access point type of the vendor), if any.
     */
    private Optional<T> defaultSelection = Optional.empty();

    public BaseObjectSelection(List<T> initialOptions) {
        this(initialOptions, null);
    }

    public BaseObjectSelection() {
        this(new ArrayList<T>());
    }

    public BaseObjectSelection(List<T> initialOptions, T initialSelection) {
        super(initialOptions);

        // Runs after the superclass has set the options. A null initial selection fires no
        // selection update because the field is already null.
        select(initialSelection);
    }

    @Override
    public T getSelectedObject() {
        return selection;
    }

    @Override
    public void select(T newSelection) {
        // Selecting an equal object again fires nothing, so listeners see only real changes.
        if (isSelectedWithNullChecks(newSelection)) {
            return;
        }

        selection = newSelection;
        selectionUpdated();
    }

    /**
     * Returns true only when both are null or both are non-null and equal. Null against non-null
     * always counts as a change.
     */
    protected boolean isSelectedWithNullChecks(T newSelection) {
        if (selection == null && newSelection == null) {
            return true;
        }

        if (selection == null && newSelection != null) {
            return false;
        }

        if (selection != null && newSelection == null) {
            return false;
        }

        // At this point we know that selection and newSelection are both non-null.

        return isSelected(newSelection);
    }

    /**
     * Replaces options and selection together but fires only the options update. Selection
     * listeners are not notified here.
     */
    public void setOptions(List<T> newOptions, T newSelection) {
        options = CollectionUtils.unmodifiableCopy(newOptions);
        selection = newSelection;

        optionsUpdated();
    }

    public void setDefaultSelection(Optional<T> defaultSelection) {
        this.defaultSelection = defaultSelection;
    }

    public Optional<T> getDefaultSelection() {
        return defaultSelection;
    }
}
