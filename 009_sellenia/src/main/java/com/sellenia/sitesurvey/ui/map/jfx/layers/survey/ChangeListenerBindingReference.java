/*
 * Attaches a change listener to a double property as soon as it is constructed and removes that
 * same listener in unbind. Creating the instance is enough to register it, so it must be kept in
 * order to detach the listener later.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;

class ChangeListenerBindingReference implements BindingReference {
    private final DoubleProperty property;

    private final ChangeListener<Number> listener;

    ChangeListenerBindingReference(SurveyNode surveyNode,
            DoubleProperty property, ChangeListener<Number> listener) {
        this.property = property;
        this.listener = listener;
        this.property.addListener(listener);
    }

    @Override
    public void unbind() {
        this.property.removeListener(listener);
    }
}
