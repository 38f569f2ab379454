/*
 * Describes a heatmap whose levels are the values of ChannelBandwidth.KNOWN_VALUES, each drawn in
 * a fixed colour from a static map. The colour map is filled when the class initialises. The
 * constructor then builds the levels from it through createLevels and passes them to
 * BaseHeatmapType with the localized name and a fixed key. The level set never changes after
 * construction, and only the unit format is handed out again per level area list.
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
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType.Validator;
import com.sellenia.sitesurvey.heatmap.unitformat.MaximumChannelBandwidthUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.accesspoint.ColorPalette;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationStatisticsDefaultChartTypePie
public class MaximumChannelBandwidthHeatmapType extends BaseHeatmapType {
    
    public static final String NAME = Messages.getString("MaximumChannelBandwidthName"); //$NON-NLS-1$
    /**
     * Filled during class initialisation, which finishes before any constructor can call
     * createLevels, so the map is complete when levels are built from it.
     */
    public static final Map<ChannelBandwidth, Color> BANDWIDTH_COLORS = createColors();
    
    private static Map<ChannelBandwidth, Color> createColors() {
        Map<ChannelBandwidth, Color> result = new HashMap<>();
        // All four entries pass 180 as the alpha argument. Only the base colour tells the
        // bandwidths apart.
        result.put(ChannelBandwidth.BW_20, ColorPalette.withAlpha(Color.GREEN, 180));
        result.put(ChannelBandwidth.BW_40, ColorPalette.withAlpha(Color.YELLOW, 180));
        result.put(ChannelBandwidth.BW_80, ColorPalette.withAlpha(Color.RED, 180));
        result.put(ChannelBandwidth.BW_160, ColorPalette.withAlpha(Color.BLUE, 180));
        return result;
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Offers three options: the adapter choice, checked by a Validator bound to this type's
        // input provider; a signal strength lower bound restricted to -100 to -20; and the target
        // radios, which have no validator.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new Validator(getHeatmapInputProvider()))
                .add(ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND, FloatValidator.create(-100f, -20f))
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    @Override
    public boolean hasStaticLevels() {
        // Returns true unconditionally. This class does not override getLevelsFor, so the levels
        // built in the constructor are the ones used.
        return true;
    }
    
    public MaximumChannelBandwidthHeatmapType(HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration configuration) {
        // createLevels is static, so it can run inside the super(...) argument list before the
        // instance exists. The third argument is a fixed identifier, kept apart from the localized
        // NAME.
        super(NAME,
                createLevels(),
                "maximumChannelBandwidth", //$NON-NLS-1$
                heatmapInputProvider, configuration);
    }
    
    private static Levels createLevels() {
        // The levels follow the order of KNOWN_VALUES, take their colours from BANDWIDTH_COLORS,
        // and get a formatter that has no level area data.
        return LevelsUtil.levelsForEnumeration(ChannelBandwidth.KNOWN_VALUES, ChannelBandwidth.class,
                BANDWIDTH_COLORS, new MaximumChannelBandwidthUnitFormat());
    }
    
    @Override
    public String getHTMLDescription() {
        // Per MessageFormat, the localized name fills {0} and the description body fills {1} of
        // the tooltip pattern. The name key is looked up again here rather than reading NAME.
        return MessageFormat.format(Messages.getString("MaximumChannelBandwidthHeatmapType.TooltipFormat"), //$NON-NLS-1$
                Messages.getString("MaximumChannelBandwidthName"), //$NON-NLS-1$
                Messages.getString("MaximumChannelBandwidthHeatmapType.MainDescriptionBody") //$NON-NLS-1$
        );
    }
    
    @Override
    public String getReportDescription() {
        // Returns only the body text, without the name or the tooltip pattern used in
        // getHTMLDescription.
        return Messages.getString("MaximumChannelBandwidthHeatmapType.MainDescriptionBody"); //$NON-NLS-1$
    }
    
    @Override
    public String getPersistentName() {
        // A fixed, non-localized key, unlike NAME. It stays the same whatever language Messages
        // returns.
        return "MaximumChannelBandwidth"; //$NON-NLS-1$
    }
    
    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // Ignores levelAreaList and returns a new formatter on each call, so the labels do not
        // depend on the area data.
        return new MaximumChannelBandwidthUnitFormat();
    }

}
