/*
 * Defines the beacon overhead capacity heatmap directly on BaseHeatmapType, with one shared static
 * set of 0..100 levels. It lists noise type, association mode and target radio options, and reacts
 * to one of them. When the association mode is applied, AssociationModeMapper translates the
 * chosen mode, and the result is written into the updater configuration as the internal roaming
 * logic setting. Its unit format uses the radio id manager from the input provider, and its name
 * and descriptions are English literals rather than localized messages.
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
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationStatisticsDefaultChartTypePie
public class APCapacityOverheadHeatmapType extends BaseHeatmapType {

    public static final String NAME = "Beacon Overhead";
    /**
     * Passed as the fifth RangeLimits argument of the default levels below.
     */
    private static final double DEFAULT_GRANULARITY = 5.0;
    /**
     * Built once and shared by every instance, because each constructor call passes this same
     * object to the base class.
     */
    public static final Levels PERCENTAGE_MEDIUM_USAGE_DEFAULT_LEVELS =  new DefaultLevels(
        new RangeLimits(
            0,
            100,
            0,
            Double.NaN,
            DEFAULT_GRANULARITY,
            true
        ),
        ColorRange.GREEN_RED,
        new APCapacityOverheadUnitFormat()
    );


    public APCapacityOverheadHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        super(NAME, PERCENTAGE_MEDIUM_USAGE_DEFAULT_LEVELS, "apCapacityOverhead", heatmapInputProvider, visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
            .add(ApplicationVisualizationVariables.NOISE_TYPE)
            .add(ApplicationVisualizationVariables.ASSOCIATION_MODE)
            .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    @Override
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(VisualizationVariableDefinition variableDefinition, VisualizationVariableValue value) {
        if (ApplicationVisualizationVariables.ASSOCIATION_MODE.equals(variableDefinition)) {
            // The cast requires that values for ASSOCIATION_MODE are AssociationModeEnumTypeValue;
            // any other value type would throw ClassCastException.
            AssociationMode mode =  ((AssociationModeEnumTypeValue) value).get();
            // The mapped result goes into the updater configuration from the base class, so the
            // roaming setting follows the chosen association mode.
            getVisualizationUpdaterConfiguration().configure(
                VisualizationVariables.ROAMING_LOGIC_CONFIGURATION_INTERNAL,
                AssociationModeMapper.map(mode));
            return true;
        }
        return false;
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // The radio id manager is fetched from the input provider on each call instead of being
        // kept in a field.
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
        // Fixed identifier, kept apart from the display NAME.
        return "APCapacityOverhead";
    }
}
