/*
 * Defines the data-rate mode option with three values, auto, simulated and measured, at ordinals 0
 * to 2. The constructor registers them in that order, which lets parse find them by name and
 * valueOf by ordinal, and values() returns them typed as DataRateModeEnumTypeValue.
 */
package com.sellenia.visualization.options;

/**
 * Values of the DataRateModeEnumType option; their names are the option strings.
 */
public class DataRateModeEnumType extends VisualizationVariableEnumType {

    public static class DataRateModeEnumTypeValue extends EnumTypeValue<String> {
        public DataRateModeEnumTypeValue(String name, int ordinal) {
            super(name, ordinal);
        }
    }

    public static final DataRateModeEnumTypeValue AUTO = new DataRateModeEnumTypeValue("auto", 0);
    public static final DataRateModeEnumTypeValue SIMULATED = new DataRateModeEnumTypeValue("simulated", 1);
    public static final DataRateModeEnumTypeValue MEASURED = new DataRateModeEnumTypeValue("measured", 2);

    public DataRateModeEnumType() {
        super(AUTO, SIMULATED, MEASURED);
    }

    @Override
    public DataRateModeEnumTypeValue[] values() {
        // A new array on every call, so callers can change it without changing the type's own
        // list.
        DataRateModeEnumTypeValue[] result = new DataRateModeEnumTypeValue[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (DataRateModeEnumTypeValue) values[i];
        }
        return result;
    }
}
