/*
 * Defines the throughput-jitter heatmap type. It registers with the base type under a localized
 * name, an untranslated name, the default levels from createLevels and the key "throughputJitter".
 * It then exposes its options, unit format and descriptions through overrides. The default levels
 * step by 2 and are labelled with a millisecond abbreviation, while the user-editable range
 * options are validated to 0–100. Once level areas exist, getUnitFormatFor replaces the plain
 * default format with one built from the level area list.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.ThroughputJitterUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;

import java.text.MessageFormat;

@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationAllowedValueRange(minValue = 0, maxValue = 100)
public class ThroughputJitterHeatmapType extends BaseHeatmapType {
    
    public static final String LOCALIZATION_KEY = "ThroughputJitterHeatmapType.Name";

    /**
     * Resolved once when the class loads, so both names keep the locale that was active at that
     * moment.
     */
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

    public ThroughputJitterHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // createLevels is static because it has to run before the super constructor call
        // completes.
        super(NAME, UNTRANSLATED_NAME, createLevels(), "throughputJitter", heatmapInputProvider, visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // The two cutout bounds default to NaN, while the absolute bounds default to 0 and 100.
        // All four bounds are validated to 0–100. Spacing defaults to 2 and is limited to 1–20.
        // The adapter validator is built from this instance's input provider, so it sees that
        // provider's adapters.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN,
                    new FloatTypeValue(Float.NaN), FloatValidator.create(0, 100))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN,
                    new FloatTypeValue(0f), FloatValidator.create(0, 100))
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX,
                    new FloatTypeValue(Float.NaN), FloatValidator.create(0, 100))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX,
                    new FloatTypeValue(100f), FloatValidator.create(0, 100))
            .add(ApplicationVisualizationVariables.RANGE_SPACING, new FloatTypeValue(2f), FloatValidator.create(1, 20))
            .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.GREEN_RED_LIGHT)
            .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
            .add(ApplicationVisualizationVariables.TARGET_RADIOS)
            .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT)
            ;
    }
    
    private static Levels createLevels() {
        // The first pair of limits is 0 and 50 and the second pair is NaN. The step of 2 matches
        // the RANGE_SPACING default above, but the 50 is narrower than the 100 allowed for the
        // absolute maximum option.
        RangeLimits rangeLimits = new RangeLimits(0d, 50d, Double.NaN, Double.NaN, 2d, true);
        // The unit label reuses a message key that belongs to the ping round-trip-time type
        // instead of having a key of its own.
        UnitFormat unitFormat = new DefaultUnitFormat(Messages.getString("PingRoundTripTimeHeatmapType.MilliSecondsAbbreaviation"));
        return new DefaultLevels(rangeLimits, ColorRange.GREEN_RED_LIGHT, unitFormat);
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // A new format is built on every call, bound to the given level area list.
        return new ThroughputJitterUnitFormat(levelAreaList);
    }
    
    @Override
    public String getHTMLDescription() {
        // The main description body is the only argument to the tooltip pattern, while the report
        // description returns that body unwrapped.
        return MessageFormat.format(Messages.getString("ThroughputJitterHeatmapType.TooltipFormat"), Messages.getString("ThroughputJitterHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("ThroughputJitterHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // This value differs in case from the "throughputJitter" key given to super, and each is
        // its own literal.
        return "ThroughputJitter";
    }

    @Override
    public boolean isContoursEnabledByDefault() {
        return false;
    }

}
