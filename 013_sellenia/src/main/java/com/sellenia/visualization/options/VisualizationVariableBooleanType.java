/*
 * Defines a parseable true/false variable type. parse turns text into a BooleanTypeValue, and
 * toOptionString writes it back as "true" or "false", a form that parse accepts again.
 */
package com.sellenia.visualization.options;

/**
 * A variable type of true/false values.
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
     * "true" or "false" in any letter case; anything else is not a value of this type.
     */
    @Override
    public VisualizationVariableValue parse(String valueStr) {
        // Trimming first lets " TRUE " parse as true; a null string throws here instead of giving
        // null.
        String s = valueStr.trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
            // Boolean.parseBoolean ignores case, so "True" gives true; the check above stops other
            // text, such as "yes", from quietly becoming false.
            return new BooleanTypeValue(Boolean.parseBoolean(s));
        }
        return null;
    }
}
