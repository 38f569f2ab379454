/*
 * Defines the calculation-mode option type, whose one value PER_BAND_MAX is written
 * "per-band-max"; the constructor registers it, and values() returns the registered list typed as
 * the subclass.
 */
package com.sellenia.visualization.options;

/**
 * Values of the CalculationModeEnumType option; their names are the option strings.
 */
public class CalculationModeEnumType extends VisualizationVariableEnumType {

    public static class CalculationModeEnumTypeValue extends EnumTypeValue<String> {
        public CalculationModeEnumTypeValue(String name, int ordinal) {
            super(name, ordinal);
        }
    }

    public static final CalculationModeEnumTypeValue PER_BAND_MAX = new CalculationModeEnumTypeValue("per-band-max", 0);

    public CalculationModeEnumType() {
        super(PER_BAND_MAX);
    }

    @Override
    public CalculationModeEnumTypeValue[] values() {
        // Copies one element at a time with a cast, because the inherited EnumTypeValue array
        // cannot be cast to the subclass array type as a whole.
        CalculationModeEnumTypeValue[] result = new CalculationModeEnumTypeValue[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (CalculationModeEnumTypeValue) values[i];
        }
        return result;
    }
}
