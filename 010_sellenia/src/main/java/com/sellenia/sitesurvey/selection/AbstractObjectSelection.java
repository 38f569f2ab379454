/*
 * Keeps an unmodifiable copy of an option list and notifies listeners when the options or the
 * selection change. Subclasses store and return the selected object themselves and must call
 * selectionUpdated after changing it. Changes go out on three channels: plain option listeners,
 * plain selection listeners, and push listeners that receive the newly selected object. Every
 * constructor routes through setOptions, so option listeners are notified once during
 * construction.
 */
package com.sellenia.sitesurvey.selection;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.PushUpdateSupport.Disposable;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractObjectSelection<T> implements MutableOptionsObjectSelection<T> {

    /**
     * Unmodifiable.
     */
    protected List<T> options;

    /**
     * Plain selection listeners get no payload; they are kept apart from option listeners so each
     * kind of change can be watched on its own.
     */
    private final UpdateSupport selectionUpdateSupport = new UpdateSupport();

    private final UpdateSupport optionsUpdateSupport = new UpdateSupport();
    /**
     * Push listeners receive the selected object itself each time selectionUpdated runs.
     */
    private final PushUpdateSupport<T> pushSelectionSupport = new PushUpdateSupport<>();

    public AbstractObjectSelection() {
        this(new ArrayList<T>());
    }

    public AbstractObjectSelection(List<T> initialOptions) {
        // Field initialisers have already run when this body executes, so the update supports
        // exist when setOptions notifies them.
        setOptions(initialOptions);
    }

    @Override
    public void setOptions(List<T> newOptions) {
        // The copy means later edits to the caller's list don't reach options, and the assignment
        // comes before notification so listeners read the new list.
        options = CollectionUtils.unmodifiableCopy(newOptions);
        optionsUpdated();
    }

    /**
     * @return unmodifiable list
     */
    @Override
    public List<T> getOptions() {
        return options;
    }

    /**
     * Does list contain current selected object
     */
    @Override
    public boolean isSelectedObjectInOptions() {
        // Relies on List.contains and therefore on equals; a null selection counts as present only
        // if the list holds a null.
        return options.contains(getSelectedObject());
    }

    @Override
    public void addSelectionUpdateListener(UpdateListener updateListener) {
        selectionUpdateSupport.addUpdateListener(updateListener);
    }

    @Override
    public void removeSelectionUpdateListener(UpdateListener listener) {
        selectionUpdateSupport.removeUpdateListener(listener);
    }

    @Override
    public void addOptionsUpdateListener(UpdateListener updateListener) {
        optionsUpdateSupport.addUpdateListener(updateListener);
    }

    @Override
    public void removeOptionsUpdateListener(UpdateListener updateListener) {
        optionsUpdateSupport.removeUpdateListener(updateListener);
    }

    /**
     * Works with null-selected object
     * 
     * @param object
     * @return Does object equals selected object
     */
    @Override
    public boolean isSelected(T object) {
        // getSelectedObject is called twice here, so a subclass must return the same value on both
        // calls for this check to hold.
        if (getSelectedObject() == null) {
            // Selected object is null, so only a null object matches
            return object == null;
        }

        // At this point we know that selected object is non-null

        return getSelectedObject().equals(object);
    }

    /**
     * Invoke whenever selection is updated
     */
    @Override
    public Disposable addPushSelectionListener(PushUpdateListener<T> listener) {
        return pushSelectionSupport.addListener(listener);
    }

    @Override
    public void removePushUpdateListener(PushUpdateListener<T> listener) {
        pushSelectionSupport.removeListener(listener);
    }

    protected void selectionUpdated() {
        // Plain listeners are told first, then push listeners receive the current selected object.
        selectionUpdateSupport.stateUpdated();
        pushSelectionSupport.updated(getSelectedObject());
    }

    /**
     * Invoke whenever list of options is updated
     */
    protected void optionsUpdated() {
        optionsUpdateSupport.stateUpdated();
    }

}
