/*
 * Keeps a default value and an optional validator for each supported option definition in an
 * insertion-ordered map, and answers the SupportedVisualizationOptions queries from that map. The
 * shorter add overloads fill in the variable's global default or a null validator and then call
 * the four-argument add, which returns this so calls can be chained. Adding a definition again
 * replaces its entry but keeps its first position. The copying constructor reads each default once
 * and delegates validation to the base set.
 */
package com.sellenia.visualization.options;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Supported options built up with add(), in the order added. An option without its own default
 * uses the variable's global default; one without a validator allows any value.
 */
public class SupportedVisualizationOptionsSet implements SupportedVisualizationOptions {

    /**
     * A null validator means every value passes validate; a null default is returned unchanged by
     * getDefault.
     */
    private static final class Entry {
        private final VisualizationVariableValue defaultValue;
        private final VisualizationVariableValueValidator validator;

        private Entry(VisualizationVariableValue defaultValue, VisualizationVariableValueValidator validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
        }
    }

    /**
     * The LinkedHashMap keeps getOptions and toString in the order definitions were first added,
     * and lookups depend on the definitions' equals and hashCode.
     */
    private final Map<VisualizationVariableDefinition, Entry> options = new LinkedHashMap<>();

    public SupportedVisualizationOptionsSet() {
    }

    /**
     * Starts with the options of another set, with their defaults and validation.
     */
    public SupportedVisualizationOptionsSet(final SupportedVisualizationOptions base) {
        for (VisualizationVariableDefinition each : base.getOptions()) {
            // The lambda calls base.validate each time a value is checked, so later changes to
            // base's rules apply here; the default, by contrast, is copied now.
            options.put(each, new Entry(base.getDefault(each), value -> base.validate(each, value)));
        }
    }

    public SupportedVisualizationOptionsSet add(VisualizationVariableDefinition definition) {
        return add(definition, definition.getGlobalDefaultValue(), null);
    }

    public SupportedVisualizationOptionsSet add(VisualizationVariableDefinition definition,
            VisualizationVariableValueValidator validator) {
        return add(definition, definition.getGlobalDefaultValue(), validator);
    }

    public SupportedVisualizationOptionsSet add(VisualizationVariableDefinition definition,
            VisualizationVariableValue defaultValue) {
        return add(definition, defaultValue, null);
    }

    public SupportedVisualizationOptionsSet add(VisualizationVariableDefinition definition,
            VisualizationVariableValue defaultValue, VisualizationVariableValueValidator validator) {
        options.put(definition, new Entry(defaultValue, validator));
        return this;
    }

    public SupportedVisualizationOptionsSet remove(VisualizationVariableDefinition definition) {
        options.remove(definition);
        return this;
    }

    @Override
    public boolean isSupported(VisualizationVariableDefinition definition) {
        return options.containsKey(definition);
    }

    @Override
    public VisualizationVariableDefinition getByName(String name) {
        // Scans the entries in order and returns the first match, so when two definitions share a
        // name, the one added earlier wins.
        for (VisualizationVariableDefinition each : options.keySet()) {
            if (each.getName().equals(name)) {
                return each;
            }
        }
        return null;
    }

    @Override
    public boolean validate(VisualizationVariableDefinition definition, VisualizationVariableValue value) {
        Entry entry = options.get(definition);
        if (entry == null) {
            return false;
        }
        return entry.validator == null || entry.validator.validate(value);
    }

    @Override
    public VisualizationVariableValue getDefault(VisualizationVariableDefinition definition) {
        Entry entry = options.get(definition);
        return entry == null ? null : entry.defaultValue;
    }

    @Override
    public VisualizationVariableDefinition[] getOptions() {
        return options.keySet().toArray(new VisualizationVariableDefinition[0]);
    }

    @Override
    public String toString() {
        return options.keySet().toString();
    }
}
