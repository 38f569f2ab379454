package com.sellenia.visualization.options;

/**
 * A variable type with a fixed list of values, read by name.
 */
public class VisualizationVariableEnumType extends ParseableVisualizationVariableType {

    protected final EnumTypeValue<?>[] values;

    public VisualizationVariableEnumType(EnumTypeValue<?>... values) {
        this.values = values;
    }

    public EnumTypeValue<?>[] values() {
        return values.clone();
    }

    /**
     * The value with the given ordinal, or null.
     */
    public EnumTypeValue<?> valueOf(int ordinal) {
        for (EnumTypeValue<?> each : values) {
            if (each.ordinal() == ordinal) {
                return each;
            }
        }
        return null;
    }

    /**
     * The value with the given name, or null.
     */
    @Override
    public VisualizationVariableValue parse(String valueStr) {
        for (EnumTypeValue<?> each : values) {
            if (each.name().equals(valueStr)) {
                return each;
            }
        }
        return null;
    }
}
