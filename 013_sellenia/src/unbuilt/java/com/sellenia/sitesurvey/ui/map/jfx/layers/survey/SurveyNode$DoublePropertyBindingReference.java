/*
 * Binds a double property to a source value on behalf of a SurveyNode as soon as the reference is
 * built; unbind releases the property's current binding.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ObservableDoubleValue;

class SurveyNode$DoublePropertyBindingReference implements SurveyNode$BindingReference {
    private final DoubleProperty property;
    final SurveyNode node;

    SurveyNode$DoublePropertyBindingReference(SurveyNode node, DoubleProperty property, ObservableDoubleValue source) {
        this.node = node;
        this.property = property;
        property.bind(source);
    }

    @Override
    public void unbind() {
        property.unbind();
    }
}
