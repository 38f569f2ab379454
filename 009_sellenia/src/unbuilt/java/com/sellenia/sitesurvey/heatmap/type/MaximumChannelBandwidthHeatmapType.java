/*
 * Defines a heatmap of the maximum channel bandwidth, with one fixed, colored level per known
 * bandwidth. The colors come from BANDWIDTH_COLORS, built once at class initialization.
 * LevelsUtil.levelsForEnumeration turns ChannelBandwidth.KNOWN_VALUES and those colors into levels
 * placed at each bandwidth's ordinal. The levels are declared static, while the unit format is
 * rebuilt on each request without using the level areas.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsDefaultChartTypePie;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.MaximumChannelBandwidthUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.support.HsbColorConverter;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationStatisticsDefaultChartTypePie
public class MaximumChannelBandwidthHeatmapType extends BaseHeatmapType {

    public static final String LOCALIZATION_KEY = "MaximumChannelBandwidthName";
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME =
            Messages.getUntranslatedString(LOCALIZATION_KEY);

    /**
     * Filled during class initialization, before any constructor runs, which createLevels relies
     * on because it reads this map.
     */
    public static final Map<ChannelBandwidth, Color> BANDWIDTH_COLORS = createColors();

    private static Map<ChannelBandwidth, Color> createColors() {
        Map<ChannelBandwidth, Color> result = new HashMap<>();
        // Each of the five bandwidths derives its color from a distinct base AWT color through the
        // same deriveColor argument, 180.
        result.put(ChannelBandwidth.BW_20, HsbColorConverter.deriveColor(Color.GREEN, 180));
        result.put(ChannelBandwidth.BW_40, HsbColorConverter.deriveColor(Color.YELLOW, 180));
        result.put(ChannelBandwidth.BW_80, HsbColorConverter.deriveColor(Color.RED, 180));
        result.put(ChannelBandwidth.BW_160, HsbColorConverter.deriveColor(Color.BLUE, 180));
        result.put(ChannelBandwidth.BW_320, HsbColorConverter.deriveColor(Color.ORANGE, 180));
        return result;
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // The signal strength lower bound is limited to -100..-20 and gets no default here;
        // adapter choice is checked by a validator built from the heatmap input provider.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.SELECTED_ADAPTER,
                        new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
                .add(ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND,
                        FloatValidator.create(-100.f, -20.f))
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    @Override
    public boolean hasStaticLevels() {
        // True because the levels are built only from the enum and the fixed colors, never from
        // level areas.
        return true;
    }

    public MaximumChannelBandwidthHeatmapType(HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        super(NAME, UNTRANSLATED_NAME, createLevels(), "maximumChannelBandwidth",
                heatmapInputProvider, visualizationUpdaterConfiguration);
    }

    private static Levels createLevels() {
        // For example, if KNOWN_VALUES held constants at ordinals 0 to 4, the limits would be 0,
        // 1, 2, 3, 4 and 5, with five colors.
        return LevelsUtil.levelsForEnumeration(ChannelBandwidth.KNOWN_VALUES,
                ChannelBandwidth.class, BANDWIDTH_COLORS, new MaximumChannelBandwidthUnitFormat());
    }

    @Override
    public String getHTMLDescription() {
        // The format receives the localized name as its first argument and the description body as
        // its second.
        return MessageFormat.format(Messages.getString("MaximumChannelBandwidthHeatmapType.TooltipFormat"),
                Messages.getString(LOCALIZATION_KEY),
                Messages.getString("MaximumChannelBandwidthHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("MaximumChannelBandwidthHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        return "MaximumChannelBandwidth";
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList visualizationLevelAreas) {
        // The level areas are ignored; each call yields a new format of the same type used in
        // createLevels.
        return new MaximumChannelBandwidthUnitFormat();
    }

}
