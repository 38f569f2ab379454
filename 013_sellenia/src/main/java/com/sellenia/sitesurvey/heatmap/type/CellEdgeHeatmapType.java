/*
 * Coverage-planning heatmap type that always reports itself empty, has no input provider, and opts
 * out of the base configuration pass: batch configure and preProcessConfigure do nothing, and no
 * end-user options are offered. Its default levels and range options take their values from the
 * range constants, with validators limited to -100..0 and a white to forest green color range. It
 * replaces setLevels so that no requirement is looked up through the missing provider.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.unitformat.SignalStrengthUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableFloatType;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.util.Map;

@VisualizationAllowedValueRange(minValue = -100, maxValue = 0)
public class CellEdgeHeatmapType extends BaseHeatmapType {
    /**
     * The leading spaces are part of the name passed to the base class.
     */
    public static final String NAME = "   " + Messages.getString("CellEdgeHeatmapType.Name");

    private static final double ABSOLUTE_RANGE_MIN = -100;
    private static final double ABSOLUTE_RANGE_MAX = -100;
    private static final double CUTOUT_RANGE_MIN = -100;
    /**
     * Used as given, both in RangeLimits and as the cutout max option default.
     */
    private static final double CUTOUT_RANGE_MAX = Double.NaN;

    private static final double GRANULARITY = 1;

    public CellEdgeHeatmapType(VisualizationUpdater visualizationUpdater) {
        // Passes null as the input provider and the updater as the updater configuration; the type
        // name "coverage" selects which updater options getVisualizationVariables returns.
        super(NAME, createLevels(), "coverage", null, visualizationUpdater);
    }

    public static Levels createLevels() {
        return createLevels(ColorRange.WHITE_TO_FOREST_GREEN, new SignalStrengthUnitFormat());
    }

    private static Levels createLevels(ColorRange colorRange, UnitFormat unitFormat) {
        // Arguments are absolute min, absolute max, cutout min, cutout max and granularity, so
        // with these constants the absolute min, absolute max and cutout min are all -100.
        RangeLimits defaultLimits = new RangeLimits(ABSOLUTE_RANGE_MIN, ABSOLUTE_RANGE_MAX, CUTOUT_RANGE_MIN, CUTOUT_RANGE_MAX,
                GRANULARITY, true);
        return new DefaultLevels(defaultLimits, colorRange, unitFormat);
    }

    @Override
    public final boolean isEmpty() {
        // Reports empty whatever its state; final, so subclasses cannot change that.
        return true;
    }

    @Override
    public boolean isCoveragePlanning() {
        return true;
    }

    @Override
    public String getPersistentName() {
        return "CellEdgeHeatmapType";
    }

    /**
     * Ignores the given values, so the base batch pass that fills options and defaults never runs
     * here; the single-option configure is still inherited.
     */
    @Override
    public void configure(Map<VisualizationVariableDefinition, VisualizationVariableValue> options) {
    }

    @Override
    public SupportedVisualizationOptions getEndUserConfigurableOptions() {
        // An empty set, so no option is offered to the end user.
        return new SupportedVisualizationOptionsSet();
    }

    /**
     * Leaves the config map as it is, while the base class would clear it; the inherited
     * cleanupConfigure still clears it.
     */
    @Override
    public void preProcessConfigure() {
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Same option shape as the coverage type, but every range validator is limited to -100..0
        // and each default comes from a constant cast to float.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN,
                        new VisualizationVariableFloatType.FloatTypeValue((float) CUTOUT_RANGE_MIN),
                        VisualizationVariableFloatType.FloatValidator.create((float) ABSOLUTE_RANGE_MIN, 0))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN,
                        new VisualizationVariableFloatType.FloatTypeValue((float) ABSOLUTE_RANGE_MIN),
                        VisualizationVariableFloatType.FloatValidator.create((float) ABSOLUTE_RANGE_MIN, 0))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX,
                        new VisualizationVariableFloatType.FloatTypeValue((float) CUTOUT_RANGE_MAX),
                        VisualizationVariableFloatType.FloatValidator.create((float) ABSOLUTE_RANGE_MIN, 0))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX,
                        new VisualizationVariableFloatType.FloatTypeValue((float) ABSOLUTE_RANGE_MAX),
                        VisualizationVariableFloatType.FloatValidator.create((float) ABSOLUTE_RANGE_MIN, 0))
               .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    @Override
    public HeatmapInputProvider getHeatmapInputProvider() {
        // Returns null, overriding the base getter; the base setLevels calls this getter whenever
        // the unit format is non-null.
        return null;
    }

    @Override
    public void setLevels(Levels levels) {
        // Stores the levels only, skipping the requirement step that would need an input provider.
        setLevelsOnly(levels);
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("CellEdgeHeatmapType.ToolTipText");
    }

}
