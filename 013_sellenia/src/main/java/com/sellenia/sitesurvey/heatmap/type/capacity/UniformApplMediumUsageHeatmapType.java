/*
 * Shows airtime (medium) usage as a percentage, limited to 0–100. One class serves four variants,
 * chosen by the AP selection mode and the utilization view mode. The public constructor resolves a
 * production name and a visualization name from the same pair, then hands both to a private
 * constructor that also stores the view mode. Every variant starts from the same default levels
 * with 10-point spacing, and the stored view mode goes to the unit format that labels them.
 * isHeatmapTypeName recognizes exactly the names the constructor can produce.
 */
package com.sellenia.sitesurvey.heatmap.type.capacity;

import com.sellenia.locale.Messages;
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
import com.sellenia.sitesurvey.heatmap.type.ZeroToHundredPercentUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.capacity.AirtimeUtilizationUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationViewMode;
import com.sellenia.visualization.detailed.capacity.CapacityVisualizationAPSelectionMode;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType;

@CapacityVisualization
@NetworkCapacitySettingDependent
@PositioningSystemRequirement(
	modelServiceType = ModelServiceType.PER_MAP,
	fastInitAllowed = true
)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange(minValue = 0, maxValue = 100)
public class UniformApplMediumUsageHeatmapType extends AbstractCapacityHeatmapType {

    public static final String PRODUCTION_NAME = Messages.getString("UniformApplMediumUsageHeatmapType.ProductionName");
    public static final String PRODUCTION_NAME_THIS_AP = Messages.getString("UniformApplMediumUsageHeatmapType.ProductionNameThisAP");
    public static final String PRODUCTION_NAME_OTHER_APS = Messages.getString("UniformApplMediumUsageHeatmapType.ProductionNameOtherAP");

    public static final String NAME = Messages.getString("UniformApplMediumUsageHeatmapType.Name");
    public static final String NAME_APLOAD;
    public static final String NAME_APINTERFERENCE;

    /**
     * Shared by the default levels below and the default of the RANGE_SPACING option, so both
     * start with the same step.
     */
    private static final double DEFAULT_SPACING = 10.0d;

    public static final Levels PERCENTAGE_MEDIUM_USAGE_DEFAULT_LEVELS;
    static {
        // Default levels with 10 % spacing.
        double colorsMin = 0d;
        // The colour span covers 0 to 70 percent, which at the 10-point spacing is seven steps.
        double colorsMax = 70d;
        double lowLimit = colorsMin;
        double highLimit = Double.NaN;
        double spacing = DEFAULT_SPACING;
        boolean topOfTheAreaIsNotIncluded = true;
        RangeLimits rangeLimits = new RangeLimits(
                colorsMin,
                colorsMax,
                lowLimit,
                highLimit,
                spacing,
                topOfTheAreaIsNotIncluded
        );
        // A single instance built at class load and passed to the superclass by every instance of
        // this type.
        PERCENTAGE_MEDIUM_USAGE_DEFAULT_LEVELS = new DefaultLevels(
                rangeLimits,
                ColorRange.GREEN_RED,
                new ZeroToHundredPercentUnitFormat()
        );

        NAME_APLOAD = Messages.getString("UniformApplMediumUsageHeatmapTypeApLoad.Name");
        NAME_APINTERFERENCE = Messages.getString("UniformApplMediumUsageHeatmapTypeApInterference.Name");
    }

    /**
     * Kept only so getUnitFormatFor can label levels for the right variant.
     */
    private final AirtimeUtilizationViewMode airtimeUtilizationViewMode;

    public UniformApplMediumUsageHeatmapType(HeatmapInputProvider inputProvider,
                                             VisualizationUpdaterConfiguration visualizationUpdaterConfiguration,
                                             CapacityVisualizationAPSelectionMode capacityVisualizationAPSelectionMode,
                                             AirtimeUtilizationViewMode utilizationViewMode) {
        // Both names come from the same pair of modes. For example, CLIENT_VIEW with any view mode
        // gives "airtimeClientView" and PRODUCTION_NAME plus "-client-view". Pairs matched by
        // neither helper give null for both names.
        this (
            inputProvider,
            visualizationUpdaterConfiguration,
            utilizationViewMode,
            getProductionName(capacityVisualizationAPSelectionMode, utilizationViewMode),
            getVisualization(capacityVisualizationAPSelectionMode, utilizationViewMode)
        );
    }

    /**
     * The view mode is only consulted for the geometric AP view; in client view it is ignored.
     */
    private static String getVisualization(CapacityVisualizationAPSelectionMode capacityVisualizationAPSelectionMode, AirtimeUtilizationViewMode utilizationViewMode) {
        if (CapacityVisualizationAPSelectionMode.CLIENT_VIEW.equals(capacityVisualizationAPSelectionMode))
            return "airtimeClientView";

        if (CapacityVisualizationAPSelectionMode.GEOMETRIC_AP_VIEW.equals(capacityVisualizationAPSelectionMode)) {
            if (AirtimeUtilizationViewMode.NORMAL.equals(utilizationViewMode))
                return "airtimeGeometricAPView";

            if (AirtimeUtilizationViewMode.THIS_AP_ONLY.equals(utilizationViewMode))
                return "airtimeThisAPGeometricAPView";

            if (AirtimeUtilizationViewMode.OTHER_APS_ONLY.equals(utilizationViewMode))
                return "airtimeOtherAPsGeometricAPView";
        }

        return null;
    }

    /**
     * Mirrors getVisualization branch for branch, so a mode added to one must be added to the
     * other or the name and visualization will disagree.
     */
    private static String getProductionName(CapacityVisualizationAPSelectionMode capacityVisualizationAPSelectionMode, AirtimeUtilizationViewMode utilizationViewMode) {
        if (CapacityVisualizationAPSelectionMode.CLIENT_VIEW.equals(capacityVisualizationAPSelectionMode))
            return PRODUCTION_NAME + "-client-view";

        if (CapacityVisualizationAPSelectionMode.GEOMETRIC_AP_VIEW.equals(capacityVisualizationAPSelectionMode)) {
            if (AirtimeUtilizationViewMode.NORMAL.equals(utilizationViewMode))
                return PRODUCTION_NAME;

            if (AirtimeUtilizationViewMode.THIS_AP_ONLY.equals(utilizationViewMode))
                return PRODUCTION_NAME_THIS_AP;

            if (AirtimeUtilizationViewMode.OTHER_APS_ONLY.equals(utilizationViewMode))
                return PRODUCTION_NAME_OTHER_APS;

        }
        return null;
    }

    /**
     * Accepts exactly the four values getProductionName can return; it must change whenever that
     * method does.
     */
    public static boolean isHeatmapTypeName(String name) {
        if (PRODUCTION_NAME.equals(name)) return true;
        if ((PRODUCTION_NAME + "-client-view").equals(name)) return true;
        if (PRODUCTION_NAME_THIS_AP.equals(name)) return true;
        if (PRODUCTION_NAME_OTHER_APS.equals(name)) return true;
        return false;
    }

    /**
     * Receives names already resolved by the public constructor and passes the shared default
     * levels to the superclass.
     */
    private UniformApplMediumUsageHeatmapType(HeatmapInputProvider inputProvider,
                                             VisualizationUpdaterConfiguration visualizationUpdaterConfiguration,
                                             AirtimeUtilizationViewMode utilizationViewMode,
                                             String productionName, String visualizationName) {
        super(
                productionName,
                UniformApplMediumUsageHeatmapType.PERCENTAGE_MEDIUM_USAGE_DEFAULT_LEVELS,
                visualizationName,
                inputProvider,
                visualizationUpdaterConfiguration
        );
        airtimeUtilizationViewMode = utilizationViewMode;
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Spacing defaults to 10 via DEFAULT_SPACING, and the validator limits it to 1–50.
        SupportedVisualizationOptions result = new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(
                        ApplicationVisualizationVariables.RANGE_SPACING,
                        new VisualizationVariableFloatType.FloatTypeValue((float) DEFAULT_SPACING),
                        VisualizationVariableFloatType.FloatValidator.create(1f, 50f))
                .add(ApplicationVisualizationVariables.NOISE_TYPE)
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
        return result;
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList list) {
        // The map and detailed info model come from the level area list, and the stored view mode
        // makes labels match this variant's airtime split.
        return new AirtimeUtilizationUnitFormat(
                list.getMap(),
                list.getDetailedInfoModel(),
                getHeatmapInputProvider().getDomain().getAccessPointRepository(),
                getHeatmapInputProvider().getRadioIdManager(),
                airtimeUtilizationViewMode
        );
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("UniformApplMediumUsageHeatmapType.Tooltip");
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("UniformApplMediumUsageHeatmapType.ReportDescription");
    }

    @Override
    public String getPersistentName() {
        // All four variants share this key even though their production names differ.
        return "UniformApplMediumUsage";
    }

}
