/*
 * Binds a double property one-way to an observable on construction and releases it in unbind;
 * while bound, setting the property directly throws.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ObservableDoubleValue;

class DoublePropertyBindingReference implements BindingReference {
    private final DoubleProperty property;

    DoublePropertyBindingReference(SurveyNode surveyNode,
            DoubleProperty property, ObservableDoubleValue observable) {
        this.property = property;
        this.property.bind(observable);
    }

    @Override
    public void unbind() {
        this.property.unbind();
    }
}
