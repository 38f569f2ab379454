/*
 * Describes a count-valued heatmap with numeric range levels, brown colours and a formatter from
 * NumberOfRadiosUnitFormat. The constructor builds default levels up to 20, matching the allowed
 * value range on the class annotation. It then caches the input provider's radio id manager, which
 * getUnitFormatFor hands to each per-area formatter. getSupportedVisualizationOptions gives every
 * range option an explicit default and validator, so users can reshape the ranges within those
 * bounds.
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
import com.sellenia.sitesurvey.heatmap.options.type.RangeOpenEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType.Validator;
import com.sellenia.sitesurvey.heatmap.unitformat.NumberOfRadiosUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;

import java.text.MessageFormat;

@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey="")
@VisualizationAllowedValueRange(minValue=0, maxValue=20)
public class NumberOfAccessPointsHeatmapType extends BaseHeatmapType {
    
    public static final String NAME = Messages.getString("ConstantLevelsHeatmapType.NumberOfAccessPointsName"); //$NON-NLS-1$
    
    /**
     * Assigned only after super(...) returns, so it is still null while the base constructor runs.
     * It keeps the provider's manager from construction time; later changes on the provider are
     * not seen.
     */
    private UUIDProvider<Radio> radioIdManager;
    
    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Defaults: cutout min 1, absolute min 1, range min 1, absolute and range max 10, open
        // end, and brown colours matching createLevelsUpTo. Cutout max defaults to NaN, unlike the
        // other bounds. Every range value is validated to 0–100, which is wider than the 0–20 of
        // the annotation and createLevels. Spacing must be between 1 and 100, so a spacing of 0 is
        // rejected. The option list also adds requirement grey-out, the adapter choice, the signal
        // strength lower bound (-100 to -20), target radios and the global coverage requirement.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN,
                        new FloatTypeValue(1),
                        FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN,
                        new FloatTypeValue(1),
                        FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX,
                        new FloatTypeValue(Float.NaN),
                        FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX,
                        new FloatTypeValue(10),
                        FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.RANGE_MIN,
                        new FloatTypeValue(1),
                        FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_MAX,
                        new FloatTypeValue(10),
                        FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END)
                .add(ApplicationVisualizationVariables.RANGE_SPACING,
                        new FloatTypeValue(1),
                        FloatValidator.create(1, 100))
                .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.BROWN_FROM_LIGHT_TO_DARK)
                .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new Validator(getHeatmapInputProvider()))
                .add(ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND, FloatValidator.create(-100f, -20f))
                .add(ApplicationVisualizationVariables.TARGET_RADIOS)
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    public NumberOfAccessPointsHeatmapType(HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration configuration) {
        // createLevels is static, so it can run in the super(...) argument list. The third
        // argument is a fixed identifier, separate from the localized NAME.
        super(NAME, createLevels(), "propagatedSignalOverlapVisualisation", heatmapInputProvider, //$NON-NLS-1$
                configuration);
        // Read after the base constructor, so getUnitFormatFor can use it for every later level
        // area list.
        this.radioIdManager = heatmapInputProvider.getRadioIdManager();
    }

    public static Levels createLevels() {
        // The 20 here matches maxValue=20 in the VisualizationAllowedValueRange annotation; change
        // both together.
        return createLevelsUpTo(20);
    }

    public static Levels createLevelsUpTo(int maxNumberOfAccessPoints) {
        // Only the second argument varies, taken from maxNumberOfAccessPoints. For createLevels it
        // is 20. The other five arguments are the same on every call.
        RangeLimits rangeLimits = new RangeLimits(0, maxNumberOfAccessPoints, 0, Double.NaN, 1, true);
        // The colour range matches the RANGE_COLORS default option. The formatter has no area
        // data, unlike the one from getUnitFormatFor.
        return new DefaultLevels(rangeLimits, ColorRange.BROWN_FROM_LIGHT_TO_DARK, new NumberOfRadiosUnitFormat());
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // Builds a new formatter per call from the given areas and the manager cached in the
        // constructor.
        return new NumberOfRadiosUnitFormat(levelAreaList, radioIdManager);
    }

    @Override
    public String getHTMLDescription() {
        // The description body fills {0} of the tooltip pattern.
        return MessageFormat.format(Messages.getString("NumberOfAccessPointsHeatmapType.ToolTipText"), //$NON-NLS-1$
                Messages.getString("NumberOfAccessPointsHeatmapType.MainDescriptionBody")); //$NON-NLS-1$
    }

    @Override
    public String getReportDescription() {
        // Returns only the body text, without the tooltip pattern.
        return Messages.getString("NumberOfAccessPointsHeatmapType.MainDescriptionBody"); //$NON-NLS-1$
    }

    @Override
    public String getPersistentName() {
        // A fixed, non-localized key that stays the same in every language.
        return "NumberOfAccessPoints"; //$NON-NLS-1$
    }
}
