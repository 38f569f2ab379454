package com.sellenia.visualization.options;

/**
 * An on/off option, written "true" or "false".
 */
public class VisualizationVariableBooleanType extends ParseableVisualizationVariableType {

    public static class BooleanTypeValue extends VisualizationVariableValue {
        private final boolean value;

        public BooleanTypeValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        @Override
        public String toOptionString() {
            return Boolean.toString(value);
        }

        @Override
        public int hashCode() {
            return Boolean.hashCode(value);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !obj.getClass().equals(getClass())) {
                return false;
            }
            return ((BooleanTypeValue) obj).value == value;
        }

        @Override
        public String toString() {
            return Boolean.toString(value);
        }
    }

    /**
     * Only "true" and "false" (any case) are values; other text gives null.
     */
    @Override
    public VisualizationVariableValue parse(String valueStr) {
        String text = valueStr.trim();
        if ("true".equalsIgnoreCase(text)) {
            return new BooleanTypeValue(true);
        }
        if ("false".equalsIgnoreCase(text)) {
            return new BooleanTypeValue(false);
        }
        return null;
    }
}
