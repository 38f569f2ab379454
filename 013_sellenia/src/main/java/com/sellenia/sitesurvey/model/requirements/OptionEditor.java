/*
 * Holds the chosen FunctionType together with the options offered for it, and dispatches to
 * EditorVisitor.visitOptionEditor.
 */
package com.sellenia.sitesurvey.model.requirements;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the choice of "at least" or "at most" of a criterion.
 */
public class OptionEditor implements Editor {

    private FunctionType value;
    private final List<Object> options;

    public OptionEditor(FunctionType initialValue, List<Object> options) {
        this.value = initialValue;
        // The list is copied here and again in getOptions, so callers can change neither the held
        // options nor each other's copies.
        this.options = new ArrayList<>(options);
    }

    public FunctionType getValue() {
        return value;
    }

    public void setValue(Object value) {
        // The value is cast, so a value that is not a FunctionType throws ClassCastException.
        this.value = (FunctionType) value;
    }

    public List<Object> getOptions() {
        return new ArrayList<>(options);
    }

    /** Options have no unit. */
    @Override
    public String getUnit() {
        return "";
    }

    @Override
    public void accept(EditorVisitor visitor) {
        visitor.visitOptionEditor(this);
    }
}
