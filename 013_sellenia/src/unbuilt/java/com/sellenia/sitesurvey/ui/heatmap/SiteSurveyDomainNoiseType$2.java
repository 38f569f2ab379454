package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

/**
 * Turns every repository event, whether single or bulk, add, update or remove, into one
 * argument-free stateUpdated call. A bulk event triggers one call, not one per element.
 */
class SiteSurveyDomainNoiseType$2<T> implements RepositoryListener<T> {

    SiteSurveyDomainNoiseType$2(UpdateListener updateListener) {
        this.listener = updateListener;
    }

    final UpdateListener listener;

    @Override
    public void elementUpdated(T element, String id) {
        listener.stateUpdated();
    }

    @Override
    public void elementRemoved(T element) {
        listener.stateUpdated();
    }

    @Override
    public void elementsRemoved(List<T> elements) {
        listener.stateUpdated();
    }

    @Override
    public void elementAdded(T element) {
        listener.stateUpdated();
    }

    @Override
    public void elementsAdded(List<T> elements) {
        listener.stateUpdated();
    }

    @Override
    public void elementsUpdated(List<T> elements, String id) {
        listener.stateUpdated();
    }
}
