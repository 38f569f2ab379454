/*
 * Wraps the VisualizationViewAsType constants as option values: each has an option-string name and
 * an ordinal, and get() returns the matching constant. The constructor registers both, so parse
 * maps "normal" and "calibration-surveys-versus-test-surveys" to them.
 */
package com.sellenia.visualization.options;

import com.sellenia.visualization.VisualizationViewAsType;

/**
 * The view-as types as option values.
 */
public class VisualizationViewAsTypeEnumType extends VisualizationVariableEnumType {

    public static class VisualizationViewAsTypeEnumTypeValue extends EnumTypeValue<VisualizationViewAsType> {
        public VisualizationViewAsTypeEnumTypeValue(String name, int ordinal, VisualizationViewAsType type) {
            super(name, ordinal, type);
        }
    }

    public static final VisualizationViewAsTypeEnumTypeValue NORMAL =
            new VisualizationViewAsTypeEnumTypeValue("normal", 0, VisualizationViewAsType.NORMAL);
    public static final VisualizationViewAsTypeEnumTypeValue CALIBRATION_SURVEYS_VERSUS_TEST_SURVEYS =
            new VisualizationViewAsTypeEnumTypeValue("calibration-surveys-versus-test-surveys", 1,
                    VisualizationViewAsType.CALIBRATION_SURVEYS_VERSUS_TEST_SURVEYS);

    /**
     * values() is not overridden here, so it returns the base EnumTypeValue array and callers must
     * cast its elements.
     */
    public VisualizationViewAsTypeEnumType() {
        super(NORMAL, CALIBRATION_SURVEYS_VERSUS_TEST_SURVEYS);
    }
}
