/*
 * Defines the capacity distribution heatmap, a capacity type that inherits the capacity
 * requirement and point-mode checks from AbstractCapacityHeatmapType. The constructor passes
 * levels for values up to 200 and the capture key "capacityDistribution" to the base. It then
 * keeps the radio id manager and the access point repository from the input provider.
 * getUnitFormatFor combines those two with each level area list, while createLevels uses a
 * formatter built without them.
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
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;

import java.text.MessageFormat;

@CapacityVisualization
@NetworkCapacitySettingDependent
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationAllowedValueRange(minValue = 0, maxValue = 200)
public class CapacityDistributionHeatmapType extends AbstractCapacityHeatmapType {

    public static final String NAME = Messages.getString("CapacityDistributionHeatmapType.Name");
    /**
     * Held so that getUnitFormatFor can build formatters with radio and access point context; both
     * are read once, in the constructor.
     */
    private final UUIDProvider<Radio> radioIdManager;
    private final AccessPointRepository accessPointRepository;

    public CapacityDistributionHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // createLevels is static, so it can run inside the super call before these fields are
        // assigned.
        super(NAME, createLevels(), "capacityDistribution", heatmapInputProvider, visualizationUpdaterConfiguration);

        this.radioIdManager = heatmapInputProvider.getRadioIdManager();
        SiteSurveyDomain domain = heatmapInputProvider.getDomain();
        this.accessPointRepository = domain.getAccessPointRepository();
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Cutout and absolute limits default to the two ends of 0..200. The displayed range
        // defaults to 1..50 with an open end and a spacing of 1, and spacing is valid from 1 to
        // 100. Every float option except spacing accepts 0 to 200, matching the class annotation.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN,
                        new VisualizationVariableFloatType.FloatTypeValue(0),
                        FloatValidator.create(0, 200))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN,
                        new VisualizationVariableFloatType.FloatTypeValue(0),
                        FloatValidator.create(0, 200))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX,
                        new VisualizationVariableFloatType.FloatTypeValue(200),
                        FloatValidator.create(0, 200))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX,
                        new VisualizationVariableFloatType.FloatTypeValue(200),
                        FloatValidator.create(0, 200))
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.RANGE_MIN,
                        new VisualizationVariableFloatType.FloatTypeValue(1),
                        FloatValidator.create(0, 200))
                .add(ApplicationVisualizationVariables.RANGE_MAX,
                        new VisualizationVariableFloatType.FloatTypeValue(50),
                        FloatValidator.create(0, 200))
                .add(ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END)
                .add(ApplicationVisualizationVariables.RANGE_SPACING,
                        new VisualizationVariableFloatType.FloatTypeValue(1),
                        FloatValidator.create(1, 100))
                .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.GREEN_RED)
                .add(ApplicationVisualizationVariables.NOISE_TYPE)
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    public static Levels createLevels() {
        // 200 matches the upper bound of the allowed value range declared on the class.
        return createLevelsUpTo(200);
    }

    /**
     * Public so callers can cap the levels lower; for example, createLevelsUpTo(50) passes 50.0 as
     * the second RangeLimits argument and keeps 0.0 first and third, NaN fourth and 10 fifth.
     */
    public static Levels createLevelsUpTo(int maxNumber) {
        RangeLimits rangeLimits = new RangeLimits(0.0, maxNumber, 0.0, Double.NaN, 10, true);
        // This formatter has no radio or access point context; getUnitFormatFor supplies one that
        // does.
        return new DefaultLevels(rangeLimits, ColorRange.GREEN_RED, new CapacityDistributionUnitFormat());
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // Builds a new formatter for each area list, sharing the radio id manager and the
        // repository held by this instance.
        return new CapacityDistributionUnitFormat(levelAreaList, radioIdManager, accessPointRepository);
    }

    @Override
    public String getHTMLDescription() {
        return MessageFormat.format(Messages.getString("CapacityDistributionHeatmapType.ToolTipFormat"),
                Messages.getString("CapacityDistributionHeatmapType.MainDescription"));
    }

    @Override
    public String getReportDescription() {
        // Joins the main description and the formatted report sentence with one space. For
        // example, if the main description is "A" and the report format filled with the string
        // under CapacityDistributionMode.RequestedName yields "B", the result is "A B".
        return MessageFormat.format("{0} {1}",
                Messages.getString("CapacityDistributionHeatmapType.MainDescription"),
                MessageFormat.format(
                        Messages.getString("CapacityDistributionHeatmapType.ReportDescriptionFormat"),
                        Messages.getString("CapacityDistributionMode.RequestedName"))
        );
    }

    @Override
    public String getPersistentName() {
        // Fixed identifier, independent of the localized NAME.
        return "CapacityDistribution";
    }
}
