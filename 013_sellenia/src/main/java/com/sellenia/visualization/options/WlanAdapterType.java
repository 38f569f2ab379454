/*
 * Defines a variable set only by the program that holds an optional WLAN adapter. Its value wraps
 * the adapter in an Optional, so equality, hashing and printing ("no adapter" when empty) behave
 * the same whether or not an adapter is set.
 */
package com.sellenia.visualization.options;

import com.sellenia.survey.model.adapter.WlanAdapter;

import java.util.Objects;
import java.util.Optional;

/**
 * The adapter whose RSSI normalization a visualization uses, set by the program.
 */
public class WlanAdapterType extends NonParseableVisualizationVariableType {

    public static class WlanAdapterValue extends NonParseableVisualizationVariableValue {
        private final Optional<WlanAdapter> adapter;

        public WlanAdapterValue(WlanAdapter adapter) {
            // A null adapter becomes an empty Optional, so UNDEFINED_ADAPTER equals any other
            // value built from null.
            this.adapter = Optional.ofNullable(adapter);
        }

        public Optional<WlanAdapter> getAdapter() {
            return adapter;
        }

        /** The adapter, or null when none is chosen. */
        public WlanAdapter get() {
            return adapter.orElse(null);
        }

        @Override
        public int hashCode() {
            return adapter.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj.getClass().equals(getClass()) && Objects.equals(((WlanAdapterValue) obj).adapter, adapter);
        }

        @Override
        public String toString() {
            return adapter.map(Object::toString).orElse("no adapter");
        }
    }

    /**
     * No adapter chosen.
     */
    public static final WlanAdapterValue UNDEFINED_ADAPTER = new WlanAdapterValue(null);
}
