package com.sellenia.visualization.options;

/**
 * Values of the MutualAPSignalUsageModeEnumType option; their names are the option strings.
 */
public class MutualAPSignalUsageModeEnumType extends VisualizationVariableEnumType {

    public static class MutualAPSignalUsageModeEnumTypeValue extends EnumTypeValue<String> {
        public MutualAPSignalUsageModeEnumTypeValue(String name, int ordinal) {
            super(name, ordinal);
        }
    }

    public static final MutualAPSignalUsageModeEnumTypeValue INCLUDED = new MutualAPSignalUsageModeEnumTypeValue("included", 0);

    public MutualAPSignalUsageModeEnumType() {
        super(INCLUDED);
    }

    @Override
    public MutualAPSignalUsageModeEnumTypeValue[] values() {
        MutualAPSignalUsageModeEnumTypeValue[] result = new MutualAPSignalUsageModeEnumTypeValue[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (MutualAPSignalUsageModeEnumTypeValue) values[i];
        }
        return result;
    }
}
