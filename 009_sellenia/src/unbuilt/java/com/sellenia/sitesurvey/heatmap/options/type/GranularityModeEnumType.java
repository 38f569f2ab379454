/*
 * Maps the SpeedVsAccuracy levels onto a visualization enum option with five values, from
 * ROUGH_SKETCH to SUPER_ACCURATE. Each value carries a short option name, the level's ordinal and
 * the level itself. The base class keeps these values in the order the constructor passes them.
 * values returns them as a typed array, and valueOf looks one up by its level.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.visualization.options.EnumTypeValue;
import com.sellenia.visualization.options.VisualizationVariableEnumType;

import java.util.ArrayList;
import java.util.List;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

public class GranularityModeEnumType extends VisualizationVariableEnumType {

    /**
     * Each ordinal is read from SpeedVsAccuracy, so it follows that enum's declaration order. The
     * option names low, fair, normal, high and max are the strings the visualization side sees.
     */
    public static final GranularityModeEnumType.GranularityModeEnumTypeValue ROUGH_SKETCH =   new GranularityModeEnumType.GranularityModeEnumTypeValue("low",  SpeedVsAccuracy.ROUGH_SKETCH.ordinal(),  SpeedVsAccuracy.ROUGH_SKETCH);
    public static final GranularityModeEnumType.GranularityModeEnumTypeValue SKETCH       =   new GranularityModeEnumType.GranularityModeEnumTypeValue("fair", SpeedVsAccuracy.SKETCH.ordinal(), SpeedVsAccuracy.SKETCH);
    public static final GranularityModeEnumType.GranularityModeEnumTypeValue ACCURATE     =   new GranularityModeEnumType.GranularityModeEnumTypeValue("normal", SpeedVsAccuracy.ACCURATE.ordinal(), SpeedVsAccuracy.ACCURATE);
    public static final GranularityModeEnumType.GranularityModeEnumTypeValue VERY_ACCURATE=   new GranularityModeEnumType.GranularityModeEnumTypeValue("high", SpeedVsAccuracy.VERY_ACCURATE.ordinal(), SpeedVsAccuracy.VERY_ACCURATE);
    public static final GranularityModeEnumType.GranularityModeEnumTypeValue SUPER_ACCURATE = new GranularityModeEnumType.GranularityModeEnumTypeValue("max", SpeedVsAccuracy.SUPER_ACCURATE.ordinal(), SpeedVsAccuracy.SUPER_ACCURATE);

    public GranularityModeEnumType() {
        // The order of this array is the order in which values returns the five entries.
        super(new EnumTypeValue[] {ROUGH_SKETCH, SKETCH, ACCURATE,VERY_ACCURATE, SUPER_ACCURATE });
    }

    /**
     * Builds a typed copy of the base class's values array, casting each entry. The cast holds
     * because the constructor passes only GranularityModeEnumTypeValue instances.
     */
    public GranularityModeEnumType.GranularityModeEnumTypeValue[] values() {
        List<GranularityModeEnumType.GranularityModeEnumTypeValue> list = new ArrayList<>();
        for (EnumTypeValue ev : values) {
            list.add((GranularityModeEnumType.GranularityModeEnumTypeValue) ev);
        }
        return list.toArray(new GranularityModeEnumType.GranularityModeEnumTypeValue[0]);
    }

    /**
     * Scans the values in constructor order and returns the first one whose wrapped level equals
     * the argument, or null when none does.
     */
    public GranularityModeEnumType.GranularityModeEnumTypeValue valueOf(SpeedVsAccuracy speedVsAccuracy) {
        for (GranularityModeEnumType.GranularityModeEnumTypeValue value:values()) {
            if (value.get().equals(speedVsAccuracy)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Fixes the wrapped type to SpeedVsAccuracy, so valueOf can compare get() directly against a
     * level.
     */
    public static class GranularityModeEnumTypeValue extends EnumTypeValue<SpeedVsAccuracy> {

        public GranularityModeEnumTypeValue(String visuOptionName, int ordinal, SpeedVsAccuracy speedVsAccuracy) {
            super(visuOptionName, ordinal, speedVsAccuracy);
        }
    }

    public static class Handler implements ApplicationVariableHandler {
        @Override
        public void configure(VisualizationVariableDefinition definition, VisualizationVariableValue value,
                              HeatmapInputProvider provider, VisualizationUpdaterConfiguration configuration, VisualizationViewAsType viewAs) {

        }
    }
}
