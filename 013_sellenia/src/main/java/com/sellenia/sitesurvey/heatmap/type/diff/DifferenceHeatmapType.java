/*
 * Provides the shared behaviour of heatmaps that show a difference, driven by a
 * DefaultConfiguration of range bounds, spacing and open ends. The constructor turns that
 * configuration into initial levels with a translucent blue, green and red color range.
 * getVisualizationVariables offers the same numbers as user option defaults, each checked against
 * the absolute limits. After each level update the stored unit format is told whether bins span
 * exactly one unit. Creation is refused while test surveys are missing, and post-processing sets
 * the raw adapter and measured noise.
 */
package com.sellenia.sitesurvey.heatmap.type.diff;

import com.sellenia.accesspoint.HueInterpolator;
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

import java.awt.Color;

import org.apache.log4j.Logger;

public abstract class DifferenceHeatmapType extends BaseHeatmapType {

    public static final Logger logger = Logger.getLogger("com.sellenia.sitesurvey.heatmap.type.diff");

    /**
     * Tolerance for treating a floating-point range width as exactly one unit.
     */
    private static final double EPSILON = 1.0e-6;

    /**
     * Kept so updateLevels can reconfigure the same format instance that createLevels gave to the
     * levels.
     */
    private final DifferenceUnitFormat diffUnitFormat;
    private final DifferenceHeatmapType.DefaultConfiguration defaultConfig;

    public DifferenceHeatmapType(String name, String persistentName, HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration, DifferenceUnitFormat unitFormat, DefaultConfiguration defaultConfig) {
        // createLevels is static because it runs before the fields are assigned, so it reads the
        // configuration argument rather than the defaultConfig field.
        super(name, createLevels(unitFormat, defaultConfig), persistentName, heatmapInputProvider, visualizationUpdaterConfiguration);
        this.diffUnitFormat = unitFormat;
        this.defaultConfig = defaultConfig;
    }
    
    protected DifferenceHeatmapType.DefaultConfiguration getDefaultConfiguration() {
        return defaultConfig;
    }

    @Override
    public SupportedVisualizationOptions getVisualizationVariables() {
        // Defaults come from getDefaultConfiguration, but every validator reads the defaultConfig
        // field directly, so overriding the getter changes the defaults without moving the bounds.
        // An open end gives its cut-out a NaN default. With the signal strength defaults, both
        // cut-outs start as NaN, absolute and plain min and max start at -40 and 40, and spacing
        // must be at least 1.
        return new SupportedVisualizationOptionsSet(super.getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new FloatTypeValue(getDefaultConfiguration().isOpenLow() ? Float.NaN : (float) getDefaultConfiguration().getMin()), FloatValidator.create((float)defaultConfig.getAbsMin(), (float)defaultConfig.getAbsMax()))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new FloatTypeValue((float) getDefaultConfiguration().getMin()), FloatValidator.create((float)defaultConfig.getAbsMin(), (float)defaultConfig.getAbsMax()))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new FloatTypeValue(getDefaultConfiguration().isOpenUp() ? Float.NaN : (float) getDefaultConfiguration().getMax()), FloatValidator.create((float)defaultConfig.getAbsMin(), (float)defaultConfig.getAbsMax()))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new FloatTypeValue((float) getDefaultConfiguration().getMax()), FloatValidator.create((float)defaultConfig.getAbsMin(), (float)defaultConfig.getAbsMax()))
                .add(ApplicationVisualizationVariables.RANGE_MIN, new FloatTypeValue((float) getDefaultConfiguration().getMin()), FloatValidator.create((float)defaultConfig.getAbsMin(), (float)defaultConfig.getAbsMax()))
                .add(ApplicationVisualizationVariables.RANGE_MAX, new FloatTypeValue((float) getDefaultConfiguration().getMax()), FloatValidator.create((float)defaultConfig.getAbsMin(), (float)defaultConfig.getAbsMax()))
                .add(ApplicationVisualizationVariables.RANGE_OPEN, new RangeOpenEnumType().valueOf(getDefaultConfiguration().isOpenLow(), getDefaultConfiguration().isOpenUp()))
                .add(ApplicationVisualizationVariables.RANGE_SPACING, new FloatTypeValue((float) getDefaultConfiguration().getSpacing()), FloatValidator.createMin(1.0f))
                .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.BLUE_GREEN_RED);
    }

    private static Levels createLevels(DifferenceUnitFormat unitFormat, DifferenceHeatmapType.DefaultConfiguration defaultConfig) {
        // Open ends become NaN cut-outs. A closed end uses min or max as its cut-out rather than
        // the configured cut-out value. For the signal strength defaults this yields limits -40 to
        // 40, NaN cut-outs and spacing 10.
        RangeLimits limits = new RangeLimits(defaultConfig.min, defaultConfig.max, defaultConfig.openLow ? Double.NaN : defaultConfig.min, defaultConfig.openUp ? Double.NaN : defaultConfig.max, defaultConfig.spacing, false);
        // Colors are interpolated by hue across blue, green and red, each translucent.
        ColorRange coloring = ColorRange.createTranslucent(Color.BLUE, Color.GREEN, Color.RED).using(HueInterpolator.INSTANCE);
        return new DefaultLevels(limits, coloring, unitFormat);
    }
    
    @Override
    public final void updateLevels(Range[] unionedEstimationRanges) {
        super.updateLevels(unionedEstimationRanges);
        // visualization is inherited state. While it is null only the base update runs, and the
        // unit format keeps its previous setting.
        if(visualization != null) {
            diffUnitFormat.configure(binsWithSingleValues());
        }
    }
    
    /**
     * Returns true only when the current limits are RangeLimits with a fixed width within EPSILON
     * of 1; for example, 1.0000004 passes. A width of 2, a NaN width, or any other Limits type
     * gives false.
     */
    protected boolean binsWithSingleValues() {
        Limits currentLimits = getLevels().getLevelList();
        if(currentLimits instanceof RangeLimits) {
            double rangeWidth = ((RangeLimits) currentLimits).getFixedRangeWidth();
            return !Double.isNaN(rangeWidth) && Math.abs(rangeWidth - 1) < EPSILON;
        }
        return false;
    }
    
    @Override
    public final boolean isDifferenceHeatmapType() {
        return true;
    }
    
    /**
     * Holds the defaults. The fields are package-private, so createLevels reads them directly. The
     * from factory takes the same argument order as the constructor: absolute min, min, cut-out
     * min, cut-out max, max, absolute max, then spacing and the low and high open flags.
     */
    public static class DefaultConfiguration {
        public static DefaultConfiguration from(double absoluteMin, double min, double cutOutMin, double cutOutMax, double max, double absoluteMax, double spacing, boolean openLow, boolean openUp) {
            return new DefaultConfiguration(absoluteMin, min, cutOutMin, cutOutMax, max, absoluteMax, spacing, openLow, openUp);
        }
        double absMin, absMax, cutOutMin, cutOutMax;
        double min, max, spacing;
        boolean openLow, openUp;
        public DefaultConfiguration(double absoluteMin, double min, double cutOutMin, double cutOutMax, double max, double absoluteMax, double spacing, boolean openLow, boolean openUp) {
            super();
            this.absMin = absoluteMin;
            this.absMax = absoluteMax;
            this.cutOutMin = cutOutMin;
            this.cutOutMax = cutOutMax;
            this.min = min;
            this.max = max;
            this.spacing = spacing;
            this.openLow = openLow;
            this.openUp = openUp;
        }
        public double getAbsMin() {
            return absMin;
        }
        public double getAbsMax() {
            return absMax;
        }
        public double getCutOutMin() {
            return cutOutMin;
        }
        public double getCutOutMax() {
            return cutOutMax;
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
    }

    /**
     * Returns an empty description; the signal strength subclass overrides this with its own
     * localized text.
     */
    @Override
    public String getHTMLDescription() {
        return "";
    }

    @Override
    public boolean canCreate(VisualizationAbility visualizationAbility, VisualizationProblemReporter reporter) {
        // A missing test survey is reported only when creation would otherwise be possible. If
        // canCreate is already false, problems are cleared and false is returned without a report.
        if (visualizationAbility.canCreate() &&
            !visualizationAbility.hasTestSurveys()) {
            reporter.reportProblem("differenceMissingTestSurveys");
            return false;
        }

        reporter.clearProblems();
        return visualizationAbility.canCreate();
    }
    
    @Override
    public void applyHeatmapSpecificPostprocessConfigure() {
        // Each post-process call sets the internal selected adapter to the raw adapter and turns
        // measured noise on, regardless of other settings.
        getVisualizationUpdaterConfiguration().configure(VisualizationVariables.SELECTED_ADAPTER_INTERNAL, new WlanAdapterValue(WlanAdapter.RAW_ADAPTER));
        getVisualizationUpdaterConfiguration().configure(VisualizationVariables.USE_MEASURED_NOISE_INTERNAL, new BooleanTypeValue(true));
    }
}
