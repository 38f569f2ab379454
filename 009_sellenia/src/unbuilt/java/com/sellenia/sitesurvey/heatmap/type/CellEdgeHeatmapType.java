/*
 * Defines a coverage-planning heatmap type whose levels are fixed at construction and cannot be
 * changed through configuration. Its range limits come from the class constants, paired with a
 * white-to-forest-green color range and a signal strength unit format. configure and
 * preProcessConfigure do nothing, and the set of end-user options is empty.
 * getSupportedVisualizationOptions still lists range variables with defaults that match those
 * constants. The input provider argument to the base constructor is null, and
 * getHeatmapInputProvider also returns null, so any code that reaches this type's provider gets
 * null.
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
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.util.Map;

@SuppressWarnings("nls")
@VisualizationAllowedValueRange(minValue = -100, maxValue = 0)
public class CellEdgeHeatmapType extends BaseHeatmapType {

    /**
     * localizable name
     */
    public static final String NAME = Messages.getString("CellEdgeHeatmapType.Name"); //$NON-NLS-1$

    /**
     * Uses the same key as NAME but without translation; both are handed to the base constructor.
     */
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString("CellEdgeHeatmapType.Name"); //$NON-NLS-1$

    /**
     * Repeats the literal key used by NAME and UNTRANSLATED_NAME, so a change to the key must be
     * made in all three places.
     */
    public static final String LOCALIZATION_KEY = "CellEdgeHeatmapType.Name";

    public CellEdgeHeatmapType(final VisualizationUpdater visualizationUpdater) {
        // The fifth argument is null, which matches getHeatmapInputProvider returning null; this
        // constructor takes a VisualizationUpdater rather than a configuration.
        super(NAME, UNTRANSLATED_NAME, createLevels(), "coverage", null, visualizationUpdater);
    }

    public static Levels createLevels() {
        // Fixes the color range and unit format; the private overload only builds the limits.
        return createLevels(ColorRange.WHITE_TO_FOREST_GREEN, new SignalStrengthUnitFormat());
    }

    private static Levels createLevels(final ColorRange colorRange, final UnitFormat unitFormat) {
        // Built from the static constants: absolute minimum and maximum both -100, cutout minimum
        // -100, cutout maximum NaN, granularity 1.0.
        final RangeLimits rangeLimits = new RangeLimits(
                ABSOLUTE_RANGE_MIN,
                ABSOLUTE_RANGE_MAX,
                CUTOUT_RANGE_MIN,
                CUTOUT_RANGE_MAX,
                GRANULARITY,
                true);
        return new DefaultLevels(rangeLimits, colorRange, unitFormat);
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    /**
     * All of these are compile-time constants, so createLevels sees their values even though they
     * are declared below it.
     */
    private static final double ABSOLUTE_RANGE_MIN = -100;
    /**
     * Equal to ABSOLUTE_RANGE_MIN, so the absolute range spans a width of zero.
     */
    private static final double ABSOLUTE_RANGE_MAX = -100;
    private static final double CUTOUT_RANGE_MIN = -100;
    /**
     * NaN here matches the Float.NaN default that getSupportedVisualizationOptions gives
     * RANGE_CUTOUT_MAX.
     */
    private static final double CUTOUT_RANGE_MAX = Double.NaN;
    private static final double GRANULARITY = 1.0;

    @Override
    public boolean isCoveragePlanning() {
        return true;
    }

    @Override
    public String getPersistentName() {
        return "CellEdgeHeatmapType";
    }

    /**
     * The map is ignored, so configuration never changes the levels built in the constructor; the
     * suppression covers the unused parameter.
     */
    @SuppressWarnings("unused")
    @Override
    public void configure(final Map<VisualizationVariableDefinition, VisualizationVariableValue> configuration) {
        // not anything to configure
    }

    @Override
    public SupportedVisualizationOptions getEndUserConfigurableOptions() {
        return new SupportedVisualizationOptionsSet();
    }

    @SuppressWarnings("unused")
    @Override
    public void preProcessConfigure() {
        // not anything to do
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Each float variable gets a validator for -100 to 0, the same span as the class
        // annotation. Defaults are -100, except RANGE_CUTOUT_MAX, which defaults to NaN.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new VisualizationVariableFloatType.FloatTypeValue(-100.0f),
                VisualizationVariableFloatType.FloatValidator.create(-100.0f, 0.0f))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new VisualizationVariableFloatType.FloatTypeValue(-100.0f),
                VisualizationVariableFloatType.FloatValidator.create(-100.0f, 0.0f))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new VisualizationVariableFloatType.FloatTypeValue(Float.NaN),
                VisualizationVariableFloatType.FloatValidator.create(-100.0f, 0.0f))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new VisualizationVariableFloatType.FloatTypeValue(-100.0f),
                VisualizationVariableFloatType.FloatValidator.create(-100.0f, 0.0f))
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    @Override
    public HeatmapInputProvider getHeatmapInputProvider() {
        // Always null for this type, so callers must not dereference the result.
        return null;
    }

    @Override
    public void setLevels(final Levels levels) {
        // Routes the call to setLevelsOnly with the given levels rather than to the base class
        // implementation.
        setLevelsOnly(levels);
    }

    @Override
    public String getHTMLDescription() {
        // The tooltip is a single localized string with no format arguments.
        return Messages.getString("CellEdgeHeatmapType.ToolTipText"); //$NON-NLS-1$
    }
}
