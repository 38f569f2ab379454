/*
 * Defines a fixed set of three throughput modes, auto, measured and simulated, and hands them to
 * the enum-type base class in ordinal order. values() returns the same constants typed as the
 * concrete value class.
 */
package com.sellenia.visualization.options;

public class ThroughputModeEnumType
    extends VisualizationVariableEnumType
{

    public static class ThroughputModeEnumTypeValue
        extends EnumTypeValue<String>
    {
        public ThroughputModeEnumTypeValue(String name, int ordinal)
        {
            super(name, ordinal);
        }

        /**
         * Hash and equality use only the name and ignore the ordinal. Equality also requires the
         * exact same runtime class, so a subclass instance never equals one of these constants.
         */
        public int hashCode()
        {
            return name().hashCode();
        }

        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            if (!obj.getClass().equals(this.getClass()))
            {
                return false;
            }
            ThroughputModeEnumTypeValue that = (ThroughputModeEnumTypeValue)obj;
            return this.name().equals(that.name());
        }
    }

    public final static ThroughputModeEnumTypeValue AUTO = new ThroughputModeEnumTypeValue("auto", 0);
    public final static ThroughputModeEnumTypeValue MEASURED = new ThroughputModeEnumTypeValue("measured", 1);
    public final static ThroughputModeEnumTypeValue SIMULATED = new ThroughputModeEnumTypeValue("simulated", 2);

    public ThroughputModeEnumType()
    {
        super(AUTO, MEASURED, SIMULATED);
    }

    public ThroughputModeEnumTypeValue[] values()
    {
        // The base class stores its values under its own element type, so each element is cast
        // back. The cast holds for the constants this constructor passes. A new array is built on
        // every call, so changing the result leaves this.values untouched.
        ThroughputModeEnumTypeValue[] result = new ThroughputModeEnumTypeValue[this.values.length];
        for (int i = 0; i < this.values.length; i++)
        {
            result[i] = (ThroughputModeEnumTypeValue)this.values[i];
        }
        return result;
    }
}
