package com.sellenia.visualization.options;

/**
 * Values of the UseMeasuredNoiseType option; their names are the option strings.
 */
public class UseMeasuredNoiseType extends VisualizationVariableEnumType {

    public static class UseMeasuredNoiseTypeValue extends EnumTypeValue<String> {
        public UseMeasuredNoiseTypeValue(String name, int ordinal) {
            super(name, ordinal);
        }
    }

    public static final UseMeasuredNoiseTypeValue YES = new UseMeasuredNoiseTypeValue("yes", 0);
    public static final UseMeasuredNoiseTypeValue NO = new UseMeasuredNoiseTypeValue("no", 1);

    public UseMeasuredNoiseType() {
        super(YES, NO);
    }

    @Override
    public UseMeasuredNoiseTypeValue[] values() {
        UseMeasuredNoiseTypeValue[] result = new UseMeasuredNoiseTypeValue[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (UseMeasuredNoiseTypeValue) values[i];
        }
        return result;
    }
}
