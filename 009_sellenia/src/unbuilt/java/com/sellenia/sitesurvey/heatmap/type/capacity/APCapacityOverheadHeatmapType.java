/*
 * Defines the beacon-overhead capacity heatmap type, with fixed English names and descriptions.
 * Its default levels run over a 0–100 range in steps of 5 on a green-to-red scale, using the
 * overhead unit format. Only the noise type, association mode and target radios options are
 * offered. When the association mode option changes, the mapped roaming logic configuration is
 * pushed into the updater configuration, so the two settings stay in step.
 */
package com.sellenia.sitesurvey.heatmap.type.capacity;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.CapacityVisualization;
import com.sellenia.sitesurvey.heatmap.annotation.NetworkCapacitySettingDependent;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsDefaultChartTypePie;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationMode;
import com.sellenia.sitesurvey.heatmap.options.type.AssociationModeEnumType.AssociationModeEnumTypeValue;
import com.sellenia.sitesurvey.heatmap.type.AssociationModeMapper;
import com.sellenia.sitesurvey.heatmap.type.BaseHeatmapType;
import com.sellenia.sitesurvey.heatmap.unitformat.capacity.APCapacityOverheadUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

@CapacityVisualization
@NetworkCapacitySettingDependent
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PROPAGATION_MODE)
@VisualizationStatisticsDefaultChartTypePie
public class APCapacityOverheadHeatmapType extends BaseHeatmapType {
    
    /**
     * A plain literal, not a message key, so it is passed to super as both the translated and the
     * untranslated name.
     */
    public static final String NAME = "Beacon Overhead";
    private static final double DEFAULT_GRANULARITY = 5d;
    /**
     * This is a public static instance shared by every caller that reads it, not a per-heatmap
     * copy. The format given here has no level area list; the one from getUnitFormatFor does.
     */
    public static final Levels PERCENTAGE_MEDIUM_USAGE_DEFAULT_LEVELS = new DefaultLevels(new RangeLimits(
            0d, 100d,
            0d, Double.NaN, DEFAULT_GRANULARITY, true
    ),
       ColorRange.GREEN_RED,
       new APCapacityOverheadUnitFormat()
    );

    public APCapacityOverheadHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        super(NAME, NAME, PERCENTAGE_MEDIUM_USAGE_DEFAULT_LEVELS, "apCapacityOverhead", heatmapInputProvider, visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
            .add(ApplicationVisualizationVariables.NOISE_TYPE)
            .add(ApplicationVisualizationVariables.ASSOCIATION_MODE)
            .add(ApplicationVisualizationVariables.TARGET_RADIOS)
            ;
    }

    @Override
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(
            VisualizationVariableDefinition visualizationVariableDefinition, VisualizationVariableValue visualizationVariableValue) {
        // Only ASSOCIATION_MODE is handled. Returning true marks it as consumed, and every other
        // variable returns false and is left to the caller. The cast assumes the value for this
        // definition is always an AssociationModeEnumTypeValue.
        if (ApplicationVisualizationVariables.ASSOCIATION_MODE.equals(visualizationVariableDefinition)) {
            AssociationMode value = (AssociationMode) ((AssociationModeEnumTypeValue) visualizationVariableValue).get();
            // The association mode is translated through AssociationModeMapper into the internal
            // roaming logic variable instead of being stored as is.
            getVisualizationUpdaterConfiguration().configure(VisualizationVariables.ROAMING_LOGIC_CONFIGURATION_INTERNAL,
                    AssociationModeMapper.map(value));
            return true;
        }
        return false;
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // Unlike the shared default format, this one also gets the radio id manager so it can
        // resolve radios for the given areas.
        return new APCapacityOverheadUnitFormat(levelAreaList, getHeatmapInputProvider().getRadioIdManager());
    }

    @Override
    public String getHTMLDescription() {
        return "Overhead caused by Access Points by sending IEEE 802.11 beacon frames";
    }

    @Override
    public String getReportDescription() {
        return "report description";
    }

    @Override
    public String getPersistentName() {
        return "APCapacityOverhead";
    }

    /**
     * Always true for this type, whatever the slot.
     */
    @Override
    public boolean isRelevantAPsDefinedForGivenSlot() {
        return true;
    }

}
