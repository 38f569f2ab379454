/*
 * Provides a float-valued visualization variable. parse turns a string into a FloatTypeValue with
 * Float.parseFloat and returns null when the text is not a number. FloatValidator checks inclusive
 * optional bounds, and a definition that holds one rejects parsed values outside them. Values
 * compare by exact float equality and print with Float.toString, so an option string parses back
 * to the same float.
 */
package com.sellenia.visualization.options;

import java.util.Optional;

public class VisualizationVariableFloatType
    extends ParseableVisualizationVariableType
{

    public static class FloatValidator
        implements VisualizationVariableValueValidator
    {

        /**
         * This gives a lower bound only, with no upper limit. It is typed as the validator
         * interface, while create returns the concrete class.
         */
        public static VisualizationVariableValueValidator createMin(float minValue)
        {
            return new FloatValidator(Optional.of(minValue), Optional.empty());
        }

        public static FloatValidator create(float minValue, float maxValue)
        {
            return new FloatValidator(Optional.of(minValue), Optional.of(maxValue));
        }

        /**
         * The constructor always overwrites these initializers. An absent bound means no limit on
         * that side.
         */
        private Optional<Float> minValue = Optional.empty();
        private Optional<Float> maxValue = Optional.empty();

        public FloatValidator(Optional<Float> minValue, Optional<Float> maxValue)
        {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        @Override
        public boolean validate(VisualizationVariableValue value)
        {
            // Both bounds are inclusive. For example, with min 0 and max 1, the values 0 and 1
            // pass and 1.5 fails. A null value or a value of another class always fails.
            if (value != null && value instanceof FloatTypeValue)
            {
                FloatTypeValue floatTypeValue = (FloatTypeValue)value;
                float floatValue = floatTypeValue.get();
                if (minValue.isPresent() && minValue.get() > floatValue)
                {
                    return false;
                }
                if (maxValue.isPresent() && maxValue.get() < floatValue)
                {
                    return false;
                }
                return true;
            }
            return false;
        }

    }
    public static class FloatTypeValue
        extends VisualizationVariableValue
    {
        private final float value;

        /**
         * The double is narrowed to float, so it keeps only float precision; 0.1, for example, is
         * stored as the nearest float.
         */
        public FloatTypeValue(double value)
        {
            this((float)value);
        }

        public FloatTypeValue(float value)
        {
            this.value = value;
        }

        public float get()
        {
            return value;
        }

        @Override
        public int hashCode()
        {
            return Float.valueOf(value).hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            // Equality requires the exact same runtime class and an identical float.
            if (!obj.getClass().equals(this.getClass()))
            {
                return false;
            }
            FloatTypeValue that = (FloatTypeValue)obj;
            return this.value == that.value;
        }

        @Override
        public String toString()
        {
            return Float.valueOf(value).toString();
        }

        @Override
        public String toOptionString()
        {
            // Float.toString gives text that parseFloat reads back to the same float, so this
            // round-trips through parse.
            return Float.toString(value);
        }
    }

    @Override
    public VisualizationVariableValue parse(String valueStr)
    {
        try
        {
            // parseFloat also accepts surrounding whitespace, "NaN", "Infinity" and suffixed forms
            // such as "1.5f". A null string throws NullPointerException out of this method rather
            // than returning null.
            float floatValue = Float.parseFloat(valueStr);
            return new FloatTypeValue(floatValue);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
