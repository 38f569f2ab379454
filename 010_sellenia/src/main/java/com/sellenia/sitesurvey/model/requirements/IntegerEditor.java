package com.sellenia.sitesurvey.model.requirements;

import java.util.Optional;

/**
 * A mutable integer with a fixed unit label. The one-argument constructor uses an empty unit.
 */
public class IntegerEditor implements Editor {
    private int value;
    private final String unit;
    private final Optional<Integer> maxValue;
    private final Optional<Integer> minValue;

    public IntegerEditor(int value) {
        this(value, "");
    }

    public IntegerEditor(int initialValue, String unit) {
        this(initialValue, unit, Optional.empty(), Optional.empty());
    }

    public IntegerEditor(int initialValue, Optional<Integer> maxValue, Optional<Integer> minValue) {
        this(initialValue, "", maxValue, minValue);
    }

    /**
     * With the largest and smallest value the editing view offers.
     */
    public IntegerEditor(int initialValue, String unit, Optional<Integer> maxValue, Optional<Integer> minValue) {
        this.value = initialValue;
        this.unit = unit;
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    public void setValue(int newValue) {
        this.value = newValue;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public void accept(EditorVisitor visitor) {
        visitor.visitIntegerEditor(this);
    }
}
