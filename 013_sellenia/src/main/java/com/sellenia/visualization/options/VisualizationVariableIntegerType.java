/*
 * Defines a parseable whole-number variable type whose IntegerTypeValue writes itself with
 * Integer.toString, the same form parse reads back.
 */
package com.sellenia.visualization.options;

/**
 * A variable type of whole numbers.
 */
public class VisualizationVariableIntegerType extends ParseableVisualizationVariableType {

    public static class IntegerTypeValue extends VisualizationVariableValue {
        private final int value;

        public IntegerTypeValue(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }

        @Override
        public String toOptionString() {
            return Integer.toString(value);
        }

        @Override
        public int hashCode() {
            // The int itself is the hash, consistent with equals comparing only the class and the
            // value.
            return value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !obj.getClass().equals(getClass())) {
                return false;
            }
            return ((IntegerTypeValue) obj).value == value;
        }

        @Override
        public String toString() {
            return Integer.toString(value);
        }
    }

    @Override
    public VisualizationVariableValue parse(String valueStr) {
        try {
            // Surrounding spaces are trimmed, and "+5" gives 5; "5.0" or a number outside the int
            // range throws NumberFormatException and gives null.
            return new IntegerTypeValue(Integer.parseInt(valueStr.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
