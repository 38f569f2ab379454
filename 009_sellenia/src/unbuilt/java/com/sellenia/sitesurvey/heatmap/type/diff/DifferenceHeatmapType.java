/*
 * Shared base for heatmaps that show a difference between surveys. Before the base class is built,
 * the constructor turns a DefaultConfiguration into the starting levels: range limits, a
 * translucent blue-green-red colour range and the subclass's unit format. It keeps both the unit
 * format and the defaults. getVisualizationVariables offers range options seeded from the same
 * defaults and checked against the absolute bounds. After each level update the unit format is
 * told whether every bin covers exactly one unit. Creation is refused when test surveys are
 * missing, and post-processing sets the raw adapter and measured noise.
 */
package com.sellenia.sitesurvey.heatmap.type.diff;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.VisualizationProblemReporter;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType;
import com.sellenia.sitesurvey.heatmap.options.type.RangeOpenEnumType;
import com.sellenia.sitesurvey.heatmap.type.BaseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.VisualizationAbility;
import com.sellenia.sitesurvey.heatmap.unitformat.diff.DifferenceUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableBooleanType.BooleanTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;
import com.sellenia.visualization.options.WlanAdapterType.WlanAdapterValue;
import com.sellenia.support.ColorRangeOptions;

import java.awt.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DifferenceHeatmapType extends BaseHeatmapType {
    public static final Logger logger = LoggerFactory.getLogger("com.sellenia.sitesurvey.heatmap.type.diff");

    private static final double EPSILON = 1.0e-6;

    private final DifferenceUnitFormat diffUnitFormat;
    private final DefaultConfiguration defaultConfig;

    public DifferenceHeatmapType(String name, String untranslatedName, String persistentName, HeatmapInputProvider inputProvider, VisualizationUpdaterConfiguration configuration, DifferenceUnitFormat unitFormat, DefaultConfiguration defaults) {
        // createLevels is static because it runs inside the super call, before diffUnitFormat and
        // defaultConfig are assigned.
        super(name, untranslatedName, createLevels(unitFormat, defaults), persistentName, inputProvider, configuration);
        diffUnitFormat = unitFormat;
        this.defaultConfig = defaults;
    }

    protected DefaultConfiguration getDefaultConfiguration() {
        return defaultConfig ;
    }

    @Override
    public SupportedVisualizationOptions getVisualizationVariables() {
        // Each range bound is checked against absMin to absMax, which is -40 to 40 with the
        // signal-strength defaults. A cut-out default is NaN when that end is open and otherwise
        // takes the configured min or max.
        return new SupportedVisualizationOptionsSet(super.getVisualizationVariables())
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new FloatTypeValue((getDefaultConfiguration().isOpenLow() ? Float.NaN : (float)getDefaultConfiguration().getMin())), FloatValidator
                 .create((float)defaultConfig.getAbsMin(), (float)defaultConfig.getAbsMax()))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new FloatTypeValue((float)getDefaultConfiguration().getMin()), FloatValidator
                .create((float)defaultConfig.getAbsMin(), (float)defaultConfig.getAbsMax()))
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new FloatTypeValue((getDefaultConfiguration().isOpenUp() ? Float.NaN : (float)getDefaultConfiguration().getMax())), FloatValidator
                .create((float)defaultConfig.getAbsMin(), (float)defaultConfig.getAbsMax()))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new FloatTypeValue((float)getDefaultConfiguration().getMax()), FloatValidator
                .create((float)defaultConfig.getAbsMin(), (float)defaultConfig.getAbsMax()))
            .add(ApplicationVisualizationVariables.RANGE_MIN, new FloatTypeValue((float)getDefaultConfiguration().getMin()), FloatValidator
                .create((float)defaultConfig.getAbsMin(), (float)defaultConfig.getAbsMax()))
            .add(ApplicationVisualizationVariables.RANGE_MAX, new FloatTypeValue((float)getDefaultConfiguration().getMax()), FloatValidator
                .create((float)defaultConfig.getAbsMin(), (float)defaultConfig.getAbsMax()))
            .add(ApplicationVisualizationVariables.RANGE_OPEN, new RangeOpenEnumType().valueOf(getDefaultConfiguration().isOpenLow(), getDefaultConfiguration().isOpenUp()))
            .add(ApplicationVisualizationVariables.RANGE_SPACING, new FloatTypeValue((float)getDefaultConfiguration().getSpacing()), FloatValidator.createMin(1.0f))
            .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.BLUE_GREEN_RED);
    }

    private static Levels createLevels(DifferenceUnitFormat unitFormat, DefaultConfiguration defaults) {
        // An open end becomes NaN in the third or fourth argument, so the signal-strength defaults
        // give RangeLimits(-25, 25, NaN, NaN, 10, false).
        RangeLimits limits = new RangeLimits(defaults.min, defaults.max,
                defaults.openLow ? Double.NaN : defaults.min, defaults.openUp ? Double.NaN : defaults.max, defaults.spacing, false);
        ColorRange ranges = ColorRange.createTranslucent(Color.BLUE, Color.GREEN, Color.RED).using(ColorRangeOptions.DEFAULT);
        return new DefaultLevels(limits, ranges, unitFormat);
    }

    @Override
    public final void updateLevels(Range[] valueRanges) {
        // The unit format is reconfigured only after the base has rebuilt the levels, so
        // binsWithSingleValues reads the new limits. The step is skipped while the inherited
        // visualization field is null.
        super.updateLevels(valueRanges);
        if(visualization!=null) {
            diffUnitFormat.configure(binsWithSingleValues());
        }

    }

    /**
     * Returns true only when the level list is a RangeLimits whose fixed range width lies within
     * 1e-6 of 1.0, for example 1.0000004. A NaN width, a width of 10 or any other kind of limits
     * gives false.
     */
    protected boolean binsWithSingleValues() {
        Limits levelList = getLevels().getLevelList();
        if(levelList instanceof RangeLimits) {
            double fixedRangeWidth = ((RangeLimits)levelList).getFixedRangeWidth();
            return !Double.isNaN(fixedRangeWidth) && Math.abs(fixedRangeWidth - 1.0) < EPSILON;
        } else {
            return false;
        }
    }

    @Override
    public final boolean isDifferenceHeatmapType() {
        return true;
    }

    @Override
    public String getHTMLDescription() {
        return "";
    }

    @Override
    public boolean canCreate(VisualizationAbility ability, VisualizationProblemReporter problemReporter) {
        // The problem is reported only when the visualization is creatable but has no test
        // surveys. In every other case earlier problems are cleared and the ability's own answer
        // is returned, so a non-creatable ability yields false without any problem report.
        if(ability.canCreate() && !ability.hasTestSurveys()) {
            problemReporter.reportProblem("differenceMissingTestSurveys");
            return false;
        } else {
            problemReporter.clearProblems();
            return ability.canCreate();
        }
    }

    @Override
    public void applyHeatmapSpecificPostprocessConfigure() {
        // Overwrites the updater's selected adapter with the raw adapter and switches measured
        // noise on, whatever values they held before.
        getVisualizationUpdaterConfiguration().configure(VisualizationVariables.SELECTED_ADAPTER_INTERNAL, new WlanAdapterValue(WlanAdapter.RAW_ADAPTER));
        getVisualizationUpdaterConfiguration().configure(VisualizationVariables.USE_MEASURED_NOISE_INTERNAL, new BooleanTypeValue(true));
    }

    /**
     * Immutable bundle of range defaults. min, max, spacing and the open flags seed the levels and
     * the range options, while absMin and absMax bound the accepted values. The fields without
     * private are read directly by createLevels.
     */
    public static class DefaultConfiguration {
        final double min;
        final double max;
        final double spacing;
        final boolean openLow;
        final boolean openUp;
        private final double absMin;
        private final double colorMin;
        private final double colorMax;
        private final double absMax;

        /**
         * The arguments run from low to high (absMin, colorMin, min, max, colorMax, absMax),
         * followed by spacing and the two open flags. This order differs from the field
         * declarations, so swapping two doubles still compiles without any warning.
         */
        public static DefaultConfiguration from(double absMin, double colorMin, double min, double max, double colorMax,  double absMax, double spacing, boolean openLow, boolean openUp ) {
            return new DefaultConfiguration(absMin, colorMin, min, max, colorMax, absMax , spacing, openLow, openUp);
        }

        private DefaultConfiguration(double absMin, double colorMin, double min, double max, double colorMax, double absMax, double spacing, boolean openLow, boolean openUp) {
            this.absMin = absMin;
            this.colorMin = colorMin;
            this.min = min;
            this.max = max;
            this.colorMax = colorMax;
            this.absMax = absMax;
            this.spacing = spacing;
            this.openLow = openLow;
            this.openUp = openUp;
        }

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }

        public double getSpacing() {
            return spacing;
        }

        public boolean isOpenLow() {
            return openLow;
        }

        public boolean isOpenUp() {
            return openUp;
        }

        public double getAbsMin() {
            return absMin;
        }

        public double getColorMin() {
            return colorMin;
        }

        public double getColorMax() {
            return colorMax;
        }

        public double getAbsMax() {
            return absMax;
        }
    }
}
