/*
 * Turns repository change events into a single state-update signal. Each of the six callbacks, for
 * one element or a list and for add, remove or update, calls stateUpdated() on the wrapped
 * listener. The elements and property names are ignored.
 */
package com.sellenia.sitesurvey.ui.capacity;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class StateUpdatingRepositoryListener implements RepositoryListener {

    final UpdateListener listener;
    
    /**
     * A null listener is stored as given and makes each callback throw NullPointerException.
     */
    StateUpdatingRepositoryListener(UpdateListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void elementAdded(Object element) {
        listener.stateUpdated();
    }

    @Override
    public void elementsAdded(List elements) {
        listener.stateUpdated();
    }

    @Override
    public void elementRemoved(Object element) {
        listener.stateUpdated();
    }

    @Override
    public void elementsRemoved(List elements) {
        listener.stateUpdated();
    }

    @Override
    public void elementUpdated(Object element, String propertyName) {
        listener.stateUpdated();
    }

    @Override
    public void elementsUpdated(List elements, String propertyName) {
        listener.stateUpdated();
    }

}
