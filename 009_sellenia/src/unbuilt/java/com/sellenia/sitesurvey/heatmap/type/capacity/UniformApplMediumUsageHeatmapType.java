/*
 * Defines a capacity heatmap type that shows airtime (medium) usage as a percentage from 0 to 100,
 * in one of several variants chosen by an AP selection mode and an airtime view mode. The public
 * constructor turns the two modes into a localized name, an untranslated name and a visualization
 * key through static helpers, then chains to a private constructor that hands these and one shared
 * set of default levels to the superclass. The view mode is kept on the instance so that later
 * unit formats label values for the same variant. The remaining overrides supply option settings,
 * description texts, a fixed persistent name and the layout of the statistics charts.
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
import com.sellenia.visualization.detailed.stats.DefaultGenericVisualizationStatisticsInfo;
import com.sellenia.visualization.detailed.stats.GenericVisualizationStatisticsInfo;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;
import com.sellenia.support.HistogramStatisticsInfo;
import com.sellenia.support.RangeStatisticsInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The allowed value range of 0 to 100 matches the percentage scale used by the default levels and
 * unit format below.
 */
@CapacityVisualization
@NetworkCapacitySettingDependent
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PROPAGATION_MODE)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange(minValue = 0, maxValue = 100)
public class UniformApplMediumUsageHeatmapType extends AbstractCapacityHeatmapType {


    /**
     * Each name comes in two forms from one key: a localized one from Messages.getString and an
     * untranslated one. All of them are fixed once, when the class is initialized.
     */
    public static final String PRODUCTION_NAME_LOCALIZATION_KEY = "UniformApplMediumUsageHeatmapType.ProductionName";
    public static final String PRODUCTION_NAME = Messages.getString(PRODUCTION_NAME_LOCALIZATION_KEY);
    public static final String PRODUCTION_NAME_UNTRANSLATED = Messages.getUntranslatedString(PRODUCTION_NAME_LOCALIZATION_KEY);

    public static final String PRODUCTION_NAME_THIS_AP_LOCALIZATION_KEY = "UniformApplMediumUsageHeatmapType.ProductionNameThisAP";
    public static final String PRODUCTION_NAME_THIS_AP = Messages.getString(PRODUCTION_NAME_THIS_AP_LOCALIZATION_KEY);
    public static final String PRODUCTION_NAME_THIS_AP_UNTRANSLATED = Messages.getUntranslatedString(PRODUCTION_NAME_THIS_AP_LOCALIZATION_KEY);

    public static final String PRODUCTION_NAME_OTHER_APS_LOCALIZATION_KEY = "UniformApplMediumUsageHeatmapType.ProductionNameOtherAP";
    public static final String PRODUCTION_NAME_OTHER_APS = Messages.getString(PRODUCTION_NAME_OTHER_APS_LOCALIZATION_KEY);
    public static final String PRODUCTION_NAME_OTHER_APS_UNTRANSLATED = Messages.getUntranslatedString(PRODUCTION_NAME_OTHER_APS_LOCALIZATION_KEY);

    public static final String LOCALIZATION_KEY = "UniformApplMediumUsageHeatmapType.Name";
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

    public static final String NAME_APLOAD = Messages.getString("UniformApplMediumUsageHeatmapTypeApLoad.Name");
    public static final String NAME_APINTERFERENCE = Messages.getString("UniformApplMediumUsageHeatmapTypeApInterference.Name");


    /**
     * The same spacing is the step of the default levels and the default RANGE_SPACING option, so
     * a new heatmap and its option panel start out in agreement.
     */
    private static final double DEFAULT_SPACING = 10.0;

    /**
     * One shared levels instance serves every variant: limits from 0 to 70 with the default
     * spacing, colours from green to red, and values formatted as percentages from zero to a
     * hundred.
     */
    public static final Levels PERCENTAGE_MEDIUM_USAGE_DEFAULT_LEVELS = new DefaultLevels(
            new RangeLimits(0.0, 70.0, 0.0, Double.NaN, DEFAULT_SPACING, true),
            ColorRange.GREEN_RED,
            new ZeroToHundredPercentUnitFormat());

    /**
     * Kept only so that getUnitFormatFor can build a format for the same variant this instance was
     * created for.
     */
    private final AirtimeUtilizationViewMode airtimeUtilizationViewMode;


    /**
     * The check takes localized names only. It matches the plain production name, that name with
     * "-client-view" added, and the this-AP and other-APs names, so a name from any variant is
     * recognized.
     */
    public static boolean isHeatmapTypeName(String name) {
        return PRODUCTION_NAME.equals(name) ||
                (PRODUCTION_NAME + "-client-view").equals(name) ||
                PRODUCTION_NAME_THIS_AP.equals(name) ||
                PRODUCTION_NAME_OTHER_APS.equals(name);
    }

    /**
     * The names and the visualization key are worked out by static helpers because arguments to
     * this(...) cannot use instance state. A mode pair that neither helper knows yields null for
     * all three strings.
     */
    public UniformApplMediumUsageHeatmapType(
            HeatmapInputProvider applMediumUsageProvider,
            VisualizationUpdaterConfiguration updaterConfiguration,
            CapacityVisualizationAPSelectionMode apSelectionMode,
            AirtimeUtilizationViewMode airtimeUtilizationViewMode) {

        this(
                applMediumUsageProvider,
                updaterConfiguration,
                airtimeUtilizationViewMode,
                getProductionName(apSelectionMode, airtimeUtilizationViewMode, true),
                getProductionName(apSelectionMode, airtimeUtilizationViewMode, false),
                getVisualization(apSelectionMode, airtimeUtilizationViewMode)
        );
    }

    /**
     * Client view ignores the airtime view mode and always gives "airtimeClientView". Geometric
     * view picks one key for each of the three airtime modes. Any other pair, including a null
     * mode, falls through to null, because equals with a null argument returns false.
     */
    private static String getVisualization(CapacityVisualizationAPSelectionMode apSelectionMode, AirtimeUtilizationViewMode airtimeUtilizationViewMode) {
        if (CapacityVisualizationAPSelectionMode.CLIENT_VIEW.equals(apSelectionMode)) {
            return "airtimeClientView";
        } else if (CapacityVisualizationAPSelectionMode.GEOMETRIC_AP_VIEW.equals(apSelectionMode)) {
            if (AirtimeUtilizationViewMode.NORMAL.equals(airtimeUtilizationViewMode)) {
                return "airtimeGeometricAPView";
            } else if (AirtimeUtilizationViewMode.THIS_AP_ONLY.equals(airtimeUtilizationViewMode)) {
                return "airtimeThisAPGeometricAPView";
            } else if (AirtimeUtilizationViewMode.OTHER_APS_ONLY.equals(airtimeUtilizationViewMode)) {
                return "airtimeOtherAPsGeometricAPView";
            }
        }
        return null;
    }

    /**
     * The branches match getVisualization. In the client-view branch the suffix binds only to the
     * untranslated side of the conditional. With localized true the result is PRODUCTION_NAME;
     * with false it is PRODUCTION_NAME_UNTRANSLATED followed by "-client-view". For example,
     * GEOMETRIC_AP_VIEW with THIS_AP_ONLY and localized false gives
     * PRODUCTION_NAME_THIS_AP_UNTRANSLATED.
     */
    private static String getProductionName(CapacityVisualizationAPSelectionMode apSelectionMode, AirtimeUtilizationViewMode airtimeUtilizationViewMode, boolean localized) {

        if (CapacityVisualizationAPSelectionMode.CLIENT_VIEW.equals(apSelectionMode)) {
            return localized ?
                    PRODUCTION_NAME : PRODUCTION_NAME_UNTRANSLATED + "-client-view";
        } else if (CapacityVisualizationAPSelectionMode.GEOMETRIC_AP_VIEW.equals(apSelectionMode)) {

            if (AirtimeUtilizationViewMode.NORMAL.equals(airtimeUtilizationViewMode)) {
                return localized ? PRODUCTION_NAME : PRODUCTION_NAME_UNTRANSLATED;
            } else if (AirtimeUtilizationViewMode.THIS_AP_ONLY.equals(airtimeUtilizationViewMode)) {
                return localized ? PRODUCTION_NAME_THIS_AP : PRODUCTION_NAME_THIS_AP_UNTRANSLATED;
            } else if (AirtimeUtilizationViewMode.OTHER_APS_ONLY.equals(airtimeUtilizationViewMode)) {
                return localized ?
                        PRODUCTION_NAME_OTHER_APS : PRODUCTION_NAME_OTHER_APS_UNTRANSLATED;
            }
        }
        return null;
    }

    private UniformApplMediumUsageHeatmapType(
            HeatmapInputProvider applMediumUsageProvider,
            VisualizationUpdaterConfiguration updaterConfiguration,
            AirtimeUtilizationViewMode airtimeUtilizationViewMode,
            String name,
            String untranslatedName,
            String visualization) {

        // The superclass gets the shared default levels, so every instance starts from the same 0
        // to 70 range whatever its variant.
        super(
                name,
                untranslatedName,
                PERCENTAGE_MEDIUM_USAGE_DEFAULT_LEVELS,
                visualization,
                applMediumUsageProvider,
                updaterConfiguration);

        this.airtimeUtilizationViewMode = airtimeUtilizationViewMode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Starts from the variables reported by getVisualizationVariables. It adds range spacing
        // with a default of 10 and a validator allowing 1 to 50, then noise type and target radios
        // with no value given.
        return new SupportedVisualizationOptionsSet(
                getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_SPACING,
                        new FloatTypeValue((float) DEFAULT_SPACING),
                        FloatValidator.create(1.0f, 50.0f))
                .add(ApplicationVisualizationVariables.NOISE_TYPE)
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // A new format is built on each call. It takes the map and detailed info model of the
        // given level area list, and the AP repository and radio ID manager of the input provider,
        // so the format reflects the data present at that moment.
        return new AirtimeUtilizationUnitFormat(
                levelAreaList.getMap(),
                levelAreaList.getDetailedInfoModel(),
                getHeatmapInputProvider().getDomain().getAccessPointRepository(),
                getHeatmapInputProvider().getRadioIdManager(),
                airtimeUtilizationViewMode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getHTMLDescription() {
        // Unlike the names, this text is looked up on every call rather than fixed when the class
        // is initialized.
        return Messages.getString("UniformApplMediumUsageHeatmapType.Tooltip");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReportDescription() {
        return Messages.getString("UniformApplMediumUsageHeatmapType.ReportDescription");
    }

    @Override
    public String getPersistentName() {
        // The persistent name is one constant for all variants, so stored data alone does not say
        // which view mode was used.
        return "UniformApplMediumUsage";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRelevantAPsDefinedForGivenSlot() {
        // Returns true for every variant and every slot, without looking at any state.
        return true;
    }

    @Override
    public Optional<GenericVisualizationStatisticsInfo> getGenericVisualizationStatisticsInfo() {
        // Lists the eight chart keys in display order. Each key also gets an entry in statsInfo
        // below, and the two must be kept in step when a chart is added or removed.
        final List<String> keysInBundles =
                Arrays.asList(
                        "APAirtimeOnBands", "ClientsInBands", "ClientsWithRssi",
                        "RadioAP2APCDNeighbors", "RadioCDNeighbors", "RadioCDNeighborsWithBSSColoring",
                        "cdEfficiency", "cdSparsity");

        final Map statsInfo = new HashMap<>();

        // The three contention-domain charts share one layout: a sorted histogram with one bar per
        // radio, showing its neighbor count. They differ only in their titles.
        statsInfo.put("RadioAP2APCDNeighbors", new HistogramStatisticsInfo(
                GenericVisualizationStatisticsInfo.ViewType.SORTED_HISTOGRAM,
                "AP-AP Neigbors in Radio Contention Domain",
                "Radio",
                "Neighbor count"));
        statsInfo.put("RadioCDNeighbors", new HistogramStatisticsInfo(
                GenericVisualizationStatisticsInfo.ViewType.SORTED_HISTOGRAM,
                "Neigbors in Radio Contention Domain",
                "Radio",
                "Neighbor count"));
        statsInfo.put("RadioCDNeighborsWithBSSColoring", new HistogramStatisticsInfo(
                GenericVisualizationStatisticsInfo.ViewType.SORTED_HISTOGRAM,
                "Neigbors in Radio Contention Domain with BSS coloring",
                "Radio",
                "Neighbor count"));
        statsInfo.put("ClientsInBands", new HistogramStatisticsInfo(
                GenericVisualizationStatisticsInfo.ViewType.SORTED_HISTOGRAM,
                "Client Association in Frequency bands",
                "Frequency Band",
                "Count"));
        // Unlike the airtime chart below, this range chart is built without bucket labels, so it
        // shows the dBm axis with only its title and units.
        statsInfo.put("ClientsWithRssi", new RangeStatisticsInfo(
                "Client Association with Rssi", "dBm", "Count"));
        // Ten labels cover 0 to 100 percent in steps of 10, the same scale as the allowed value
        // range.
        statsInfo.put("APAirtimeOnBands", new RangeStatisticsInfo(
                "AP airtime on Frequency Bands", "Airtime %", "Radio Count",
                Arrays.asList("0-10", "10-20", "20-30", "30-40", "40-50",
                        "50-60", "60-70", "70-80", "80-90", "90-100")));
        // The two channel charts give one value per channel, as a percentage of efficiency or of
        // sparsity.
        statsInfo.put("cdEfficiency", new HistogramStatisticsInfo(
                GenericVisualizationStatisticsInfo.ViewType.SORTED_HISTOGRAM,
                "Channel efficiency",
                "Channel",
                "Efficiency (%)"));
        statsInfo.put("cdSparsity", new HistogramStatisticsInfo(
                GenericVisualizationStatisticsInfo.ViewType.SORTED_HISTOGRAM,
                "Channel contention domain sparsity",
                "Channel",
                "Sparsity (%)"));
        // The statistics info is built anew on each call, so the Optional that is returned is
        // never empty.
        return Optional.ofNullable(
                new DefaultGenericVisualizationStatisticsInfo(keysInBundles, statsInfo));
    }
}
