/*
 * Ties a change listener to a double property on behalf of a SurveyNode: the constructor adds the
 * listener at once and unbind removes that same listener, so each instance undoes exactly one
 * registration.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;

class SurveyNode$ChangeListenerBindingReference implements SurveyNode$BindingReference {
    private final DoubleProperty property;
    private final ChangeListener<Number> listener;
    final SurveyNode node;

    SurveyNode$ChangeListenerBindingReference(SurveyNode node, DoubleProperty property, ChangeListener listener) {
        this.node = node;
        this.property = property;
        this.listener = listener;
        property.addListener(listener);
    }

    @Override
    public void unbind() {
        property.removeListener(listener);
    }
}
