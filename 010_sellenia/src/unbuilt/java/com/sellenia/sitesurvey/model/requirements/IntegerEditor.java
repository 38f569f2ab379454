package com.sellenia.sitesurvey.model.requirements;

/**
 * A mutable integer with a fixed unit label. The one-argument constructor uses an empty unit.
 */
public class IntegerEditor implements Editor {
    private int value;
    private final String unit;

    public IntegerEditor(int value) {
        this(value, "");
    }

    public IntegerEditor(int initialValue, String unit) {
        this.value = initialValue;
        this.unit = unit;
    }

    public void setValue(int newValue) {
        this.value = newValue;
    }

    public int getValue() {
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
