/*
 * Defines a capacity heatmap type for the "capacityDistribution" visualization, whose values lie
 * on a 0 to 200 scale. The constructor gives the shared capacity base a default set of
 * green-to-red levels. It then keeps the radio id provider and access point repository from the
 * input provider, so that getUnitFormatFor can hand both to each unit format it builds for a list
 * of level areas. The option set bounds every cut-out, absolute and display range value to 0 to
 * 200 and adds spacing, colors, grey-out, noise type and target radios. Both descriptions are
 * built from localized messages.
 */
package com.sellenia.sitesurvey.heatmap.type.capacity;

import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.CapacityVisualization;
import com.sellenia.sitesurvey.heatmap.annotation.NetworkCapacitySettingDependent;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsShowClassOtherInChart;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType;
import com.sellenia.sitesurvey.heatmap.options.type.RangeOpenEnumType;
import com.sellenia.sitesurvey.heatmap.unitformat.capacity.CapacityDistributionUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;

import java.text.MessageFormat;

/**
 * The allowed range of 0 to 200 is the same bound used by every range validator in
 * getSupportedVisualizationOptions and by createLevels, so the three are kept equal.
 */
@CapacityVisualization
@NetworkCapacitySettingDependent
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PROPAGATION_MODE)
@VisualizationAllowedValueRange(minValue = 0, maxValue = 200)
public class CapacityDistributionHeatmapType extends AbstractCapacityHeatmapType {

    public static final String LOCALIZATION_KEY = "CapacityDistributionHeatmapType.Name";
    /**
     * NAME is resolved once when the class loads, so it holds the translation for the locale
     * active at that time; UNTRANSLATED_NAME reads the same key without translation.
     */
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

    /**
     * Both fields are filled once in the constructor and read only by getUnitFormatFor.
     */
    private final UUIDProvider<Radio> radioIdManager;
    private final AccessPointRepository accessPointRepository;

    public CapacityDistributionHeatmapType(HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // createLevels is static, so it can run before the base constructor; the default levels
        // span 0 to 200.
        super(NAME, UNTRANSLATED_NAME, createLevels(), "capacityDistribution", heatmapInputProvider,
                visualizationUpdaterConfiguration);
        // These are read after the base is built, from the same input provider passed to it.
        radioIdManager = heatmapInputProvider.getRadioIdManager();
        accessPointRepository = heatmapInputProvider.getDomain().getAccessPointRepository();
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Cut-out and absolute bounds default to the full 0 to 200 scale, while the shown range
        // defaults to 1 to 50. Spacing is validated to 1 to 100 rather than 0 to 200, so a spacing
        // of zero cannot be set. Grey-out, noise type and target radios are added without an
        // explicit default value.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new FloatTypeValue(0.0F),
                        FloatValidator.create(0.0F, 200.0F))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new FloatTypeValue(0.0F),
                        FloatValidator.create(0.0F, 200.0F))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new FloatTypeValue(200.0F),
                        FloatValidator.create(0.0F, 200.0F))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new FloatTypeValue(200.0F),
                        FloatValidator.create(0.0F, 200.0F))
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.RANGE_MIN, new FloatTypeValue(1.0F),
                        FloatValidator.create(0.0F, 200.0F))
                .add(ApplicationVisualizationVariables.RANGE_MAX, new FloatTypeValue(50.0F),
                        FloatValidator.create(0.0F, 200.0F))
                .add(ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END)
                .add(ApplicationVisualizationVariables.RANGE_SPACING, new FloatTypeValue(1.0F),
                        FloatValidator.create(1.0F, 100.0F))
                .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.GREEN_RED)
                .add(ApplicationVisualizationVariables.NOISE_TYPE)
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    public static Levels createLevels() {
        // Uses 200, the same upper bound as the allowed value range on the class.
        return createLevelsUpTo(200);
    }

    public static Levels createLevelsUpTo(int maxValue) {
        // The limits run from 0 to maxValue; each call builds a new DefaultLevels whose unit
        // format is created without level areas, unlike the one from getUnitFormatFor.
        RangeLimits rangeLimits = new RangeLimits(0.0, maxValue, 0.0, Double.NaN, 10.0, true);
        return new DefaultLevels(rangeLimits, ColorRange.GREEN_RED, new CapacityDistributionUnitFormat());
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList levelAreas) {
        // A new format is made on each call and bound to the given level areas plus the radio ids
        // and repository cached at construction.
        return new CapacityDistributionUnitFormat(levelAreas, radioIdManager, accessPointRepository);
    }

    @Override
    public String getHTMLDescription() {
        // The main description is placed into the tooltip pattern as its first argument.
        return MessageFormat.format(Messages.getString("CapacityDistributionHeatmapType.ToolTipFormat"),
                Messages.getString("CapacityDistributionHeatmapType.MainDescription"));
    }

    @Override
    public String getReportDescription() {
        // The report text is the main description, a space, then the report pattern filled with
        // the requested name of the capacity distribution mode.
        return MessageFormat.format("{0} {1}",
                Messages.getString("CapacityDistributionHeatmapType.MainDescription"),
                MessageFormat.format(Messages.getString("CapacityDistributionHeatmapType.ReportDescriptionFormat"),
                        Messages.getString("CapacityDistributionMode.RequestedName")));
    }

    @Override
    public String getPersistentName() {
        // Stays the same in every locale, unlike NAME.
        return "CapacityDistribution";
    }

    @Override
    public boolean isRelevantAPsDefinedForGivenSlot() {
        return true;
    }

}
