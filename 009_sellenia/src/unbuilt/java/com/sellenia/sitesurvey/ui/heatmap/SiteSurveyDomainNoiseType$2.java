package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

/**
 * Collapses every repository event into one stateUpdated call: single or bulk, add, remove or
 * update. The noise type is recomputed from scratch anyway, so no event detail is needed.
 */
class SiteSurveyDomainNoiseType$2 implements RepositoryListener {

    final UpdateListener listener;

    SiteSurveyDomainNoiseType$2(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void elementUpdated(Object element, String propertyName) {
        listener.stateUpdated();
    }

    @Override
    public void elementRemoved(Object element) {
        listener.stateUpdated();
    }

    public void elementsRemoved(List list) {
        listener.stateUpdated();
    }

    public void elementAdded(Object element) {
        listener.stateUpdated();
    }

    public void elementsAdded(List list) {
        listener.stateUpdated();
    }

    @Override
    public void elementsUpdated(List elements, String propertyName) {
        listener.stateUpdated();
    }
}
