/*
 * An editable integer setting with an optional unit label and optional upper and lower bounds,
 * which visitors reach through accept. setValue stores any int it is given; the bounds are only
 * kept and returned, for callers to apply.
 */
package com.sellenia.sitesurvey.model.requirements;

import java.util.Optional;

public class IntegerEditor implements Editor {
    private int value;
    private final String unit;
    private final Optional<Integer> maximum;
    private final Optional<Integer> minimum;

    /**
     * The unit defaults to an empty string and both bounds to empty.
     */
    public IntegerEditor(int value) {
        this(value, "");
    }

    public IntegerEditor(int initialValue, String unit) {
        this(initialValue, unit, Optional.empty(), Optional.empty());
    }

    public IntegerEditor(int initialValue, Optional<Integer> maximum, Optional<Integer> minimum) {
        this(initialValue, "", maximum, minimum);
    }

    /**
     * Every other constructor delegates here, supplying an empty unit or empty bounds where they
     * are left out.
     */
    public IntegerEditor(int initialValue, String unit, Optional<Integer> maximum, Optional<Integer> minimum) {
        this.value = initialValue;
        this.unit = unit;
        this.maximum = maximum;
        this.minimum = minimum;
    }

    public Optional<Integer> getMaximum() {
        return maximum;
    }

    public Optional<Integer> getMinimum() {
        return minimum;
    }

    public void setValue(int newValue) {
        this.value = newValue;
    }

    /**
     * The stored int is boxed on return.
     */
    public Integer getValue() {
        return value;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public void accept(EditorVisitor visitor) {
        // Double dispatch: the visitor receives this editor through its integer-specific method.
        visitor.visitIntegerEditor(this);
    }
}
