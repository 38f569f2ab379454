/*
 * Holds a changeable decimal value with its unit and an optional maximum and minimum. accept
 * dispatches to EditorVisitor.visitDoubleEditor, so a visitor can handle each kind of editor.
 */
package com.sellenia.sitesurvey.model.requirements;

import java.util.Optional;

/**
 * Edits a decimal value of a requirement criterion (a level, a percentage, a time), within optional limits.
 */
public class DoubleEditor implements Editor {

    private Double value;
    private final String unit;
    private final Optional<Double> maximum;
    private final Optional<Double> minimum;

    /**
     * The maximum comes before the minimum in the parameter list.
     */
    public DoubleEditor(double initialValue, String unit, Optional<Double> maximum, Optional<Double> minimum) {
        this.value = initialValue;
        this.unit = unit;
        this.maximum = maximum;
        this.minimum = minimum;
    }

    public Double getValue() {
        return value;
    }

    /**
     * Any value is stored, including null or one beyond the limits; the limits are only exposed
     * through their getters.
     */
    public void setValue(Double value) {
        this.value = value;
    }

    public Optional<Double> getMaximum() {
        return maximum;
    }

    public Optional<Double> getMinimum() {
        return minimum;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public void accept(EditorVisitor visitor) {
        visitor.visitDoubleEditor(this);
    }
}
