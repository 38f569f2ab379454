package com.sellenia.sitesurvey.model.requirements;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a choice out of fixed options (for example "at least" or "at most" of a criterion).
 */
public class OptionEditor implements Editor {

    private Object value;
    private final List<Object> options;

    public OptionEditor(Object initialValue, List<Object> options) {
        this.value = initialValue;
        this.options = new ArrayList<>(options);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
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
