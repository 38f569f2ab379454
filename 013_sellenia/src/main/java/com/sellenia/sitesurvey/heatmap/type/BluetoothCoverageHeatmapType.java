/*
 * Bluetooth coverage heatmap type: it builds blue light-to-dark default levels, lists the range,
 * grey-out, radio target and coverage requirement options it accepts, and formats units with a
 * format that knows the radios. The class annotations declare point-mode support, a per-map
 * positioning model with fast init allowed, an allowed value range of 0 to 20, and an empty
 * override key for the "other" class in statistics charts. It caches the radio id manager from the
 * input provider at construction and reuses it for each unit format it builds.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsShowClassOtherInChart;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationSupportsPointMode;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType;
import com.sellenia.sitesurvey.heatmap.unitformat.BluetoothCoverageUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType;

import java.text.MessageFormat;

@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange(minValue = 0, maxValue = 20)
public class BluetoothCoverageHeatmapType extends BaseHeatmapType {
/**
 * Read from the message bundle once, when the class loads, and passed to the base class as the
 * display name.
 */
public static final String NAME = Messages.getString("BluetoothCoverageHeatmapType.Name");

    /**
     * Taken from the input provider in the constructor, so that provider must be non-null.
     */
    private UUIDProvider<Radio> radioIdManager;

    public BluetoothCoverageHeatmapType(HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        super(NAME, createLevels(), "bluetoothCoverage", heatmapInputProvider, visualizationUpdaterConfiguration);
        this.radioIdManager = heatmapInputProvider.getRadioIdManager();
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Starts from the updater's options for this type name; cutout min and absolute min
        // default to 1, cutout max to NaN and absolute max to 10, each limited to 0..100, and
        // spacing must lie between 1 and 100.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN,
                        new VisualizationVariableFloatType.FloatTypeValue(1),
                        VisualizationVariableFloatType.FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN,
                        new VisualizationVariableFloatType.FloatTypeValue(1),
                        VisualizationVariableFloatType.FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX,
                        new VisualizationVariableFloatType.FloatTypeValue(Float.NaN),
                        VisualizationVariableFloatType.FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX,
                        new VisualizationVariableFloatType.FloatTypeValue(10),
                        VisualizationVariableFloatType.FloatValidator.create(0, 100))
               .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.RANGE_SPACING, new VisualizationVariableFloatType.FloatTypeValue(1),
                        VisualizationVariableFloatType.FloatValidator.create(1, 100))
                .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.BLUE_FROM_LIGHT_TO_DARK)
                .add(ApplicationVisualizationVariables.TARGET_RADIOS)
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    public static Levels createLevels() {
        // Default levels whose last threshold is 5.
        return createLevelsUpTo(5);
    }

    public static Levels createLevelsUpTo(int lastThreshold) {
        // Following the argument order CellEdgeHeatmapType uses (absolute min, absolute max,
        // cutout min, cutout max, granularity), createLevelsUpTo(5) gives absolute range 1.0 to 5,
        // cutout min 1.0, cutout max NaN and granularity 1.0.
        RangeLimits defaultLimits = new RangeLimits(1.0, lastThreshold, 1.0, Double.NaN, 1.0, true);
        // This unit format is built without areas or radio ids.
        return new DefaultLevels(defaultLimits, ColorRange.BLUE_FROM_LIGHT_TO_DARK, new BluetoothCoverageUnitFormat());
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList areas) {
        // Each call builds a new format bound to the given areas and to the radio id manager saved
        // at construction.
        return new BluetoothCoverageUnitFormat(areas, radioIdManager);
    }

    @Override
    public String getHTMLDescription() {
        // The main description body fills the first placeholder of the tooltip message pattern.
        return MessageFormat.format(Messages.getString("BluetoothCoverageHeatmapType.ToolTipText"),
                Messages.getString("BluetoothCoverageHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("BluetoothCoverageHeatmapType.ReportText");
    }

    @Override
    public String getPersistentName() {
        // A fixed literal, unlike the localized NAME, so it stays the same in every locale.
        return "BluetoothCoverage";
    }

}
