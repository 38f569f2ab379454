/*
 * Describes a visualization's granularity setting as a fixed list of five values, each tying a key
 * string and an ordinal to one SpeedVsAccuracy constant. The constructor hands the values to the
 * base type from roughest to most accurate; values() returns them as the specific subtype, and
 * valueOf maps an enum constant back to its value.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.visualization.options.EnumTypeValue;
import com.sellenia.visualization.options.VisualizationVariableEnumType;

import java.util.ArrayList;
import java.util.List;

public class GranularityModeEnumType extends VisualizationVariableEnumType {
    
    /**
     * Each ordinal is taken from the SpeedVsAccuracy constant itself, so it follows that enum's
     * declaration order.
     */
    public static final GranularityModeEnumType.GranularityModeEnumTypeValue ROUGH_SKETCH = new GranularityModeEnumType.GranularityModeEnumTypeValue("rough", SpeedVsAccuracy.ROUGH_SKETCH.ordinal(), SpeedVsAccuracy.ROUGH_SKETCH);
    public static final GranularityModeEnumType.GranularityModeEnumTypeValue SKETCH = new GranularityModeEnumType.GranularityModeEnumTypeValue("sketch", SpeedVsAccuracy.SKETCH.ordinal(), SpeedVsAccuracy.SKETCH);
    public static final GranularityModeEnumType.GranularityModeEnumTypeValue ACCURATE = new GranularityModeEnumType.GranularityModeEnumTypeValue("accurate", SpeedVsAccuracy.ACCURATE.ordinal(), SpeedVsAccuracy.ACCURATE);
    public static final GranularityModeEnumType.GranularityModeEnumTypeValue VERY_ACCURATE = new GranularityModeEnumType.GranularityModeEnumTypeValue("very", SpeedVsAccuracy.VERY_ACCURATE.ordinal(), SpeedVsAccuracy.VERY_ACCURATE);
    public static final GranularityModeEnumType.GranularityModeEnumTypeValue SUPER_ACCURATE = new GranularityModeEnumType.GranularityModeEnumTypeValue("super", SpeedVsAccuracy.SUPER_ACCURATE.ordinal(), SpeedVsAccuracy.SUPER_ACCURATE);

    public GranularityModeEnumType() {
        super(new EnumTypeValue[] { //
                        ROUGH_SKETCH, //
                        SKETCH, //
                        ACCURATE, //
                        VERY_ACCURATE, //
                        SUPER_ACCURATE //
                });
    }

    public GranularityModeEnumType.GranularityModeEnumTypeValue[] values() {
        List<GranularityModeEnumType.GranularityModeEnumTypeValue> list = new ArrayList<>();
        // The cast holds as long as the base type's values contain only the five values passed in
        // the constructor.
        for (EnumTypeValue value : this.values)
            list.add((GranularityModeEnumType.GranularityModeEnumTypeValue) value);
        return list.toArray(new GranularityModeEnumType.GranularityModeEnumTypeValue[0]);
    }

    public GranularityModeEnumType.GranularityModeEnumTypeValue valueOf(SpeedVsAccuracy mode) {
        // Linear search over values(); for example SpeedVsAccuracy.SKETCH returns SKETCH, and a
        // constant with no matching value returns null.
        for (GranularityModeEnumType.GranularityModeEnumTypeValue value : values()) {
            if (value.get().equals(mode))
                return value;
        }
        return null;
    }

    /**
     * Binds SpeedVsAccuracy as the wrapped type of EnumTypeValue and adds no behaviour of its own.
     */
    public static class GranularityModeEnumTypeValue extends EnumTypeValue<SpeedVsAccuracy> {

        public GranularityModeEnumTypeValue(String visuOptionName, int ordinal, SpeedVsAccuracy speedVsAccuracy) {
            super(visuOptionName, ordinal, speedVsAccuracy);
        }
    }
}
