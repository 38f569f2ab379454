package com.sellenia.visualization.options;

import java.util.Collection;

/**
 * How measured data is used for a heatmap: as measured (RAW) or with predictions filling the rest
 * (HYBRID). HYBRID ranks above RAW.
 */
public class ExtrapolationModeEnumType extends VisualizationVariableEnumType {

    public static class ExtrapolationModeEnumTypeValue extends EnumTypeValue<String> {
        public ExtrapolationModeEnumTypeValue(String name, int ordinal) {
            super(name, ordinal);
        }
    }

    public static final ExtrapolationModeEnumTypeValue RAW = new ExtrapolationModeEnumTypeValue("raw", 0);
    public static final ExtrapolationModeEnumTypeValue HYBRID = new ExtrapolationModeEnumTypeValue("hybrid", 1);

    public ExtrapolationModeEnumType() {
        super(RAW, HYBRID);
    }

    /**
     * The highest ranked of the modes; RAW when there are none.
     */
    public static ExtrapolationModeEnumTypeValue max(Collection<ExtrapolationModeEnumTypeValue> modes) {
        ExtrapolationModeEnumTypeValue result = RAW;
        for (ExtrapolationModeEnumTypeValue each : modes) {
            if (each.ordinal() > result.ordinal()) {
                result = each;
            }
        }
        return result;
    }

    @Override
    public ExtrapolationModeEnumTypeValue[] values() {
        ExtrapolationModeEnumTypeValue[] result = new ExtrapolationModeEnumTypeValue[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (ExtrapolationModeEnumTypeValue) values[i];
        }
        return result;
    }
}
