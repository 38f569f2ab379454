/*
 * Defines the ping round-trip-time heatmap, with a fixed, uneven set of level boundaries in
 * milliseconds. Unlike the packet-loss type, it offers no adjustable range options, only the
 * global coverage requirement on top of the base visualization variables. Its descriptions and
 * unit abbreviation are read from localized messages.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.PingRoundTripTimeUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

import java.text.MessageFormat;
import java.util.Arrays;

@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
public class PingRoundTripTimeHeatmapType extends BaseHeatmapType {
    
    public static final String NAME = Messages.getString("PingRoundTripTimeHeatmapType.Name");


    public PingRoundTripTimeHeatmapType(HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration updaterConfiguration) {
        // createLevels is static because it runs as a super() argument, before any instance state
        // exists.
        super(NAME, createLevels(), "pingRoundTripTime", heatmapInputProvider, updaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Adds no range, spacing or colour options, so the free limits from createLevels stay as
        // they are.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    private static Levels createLevels() {
        // The 26 boundaries step by 2 up to 10, by 5 up to 50, then go 70, 90 and 100, then by 100
        // up to 1000. This gives fine resolution for short round trips.
        FreeLimits limits = new FreeLimits(Arrays.asList(0.0, 2.0, 4.0, 6.0, 8.0, 10.0, 15.0, 20.0, 25.0, 30.0, 35.0, 40.0, 45.0, 50.0, 70.0, 90.0, 100.0, 200.0, 300.0, 400.0, 500.0, 600.0, 700.0, 800.0, 900.0, 1000.0));
        // The unit suffix comes from a message key, so each label shows a localized millisecond
        // abbreviation.
        return new DefaultLevels(limits, ColorRange.GREEN_RED,
                new DefaultUnitFormat(Messages.getString("PingRoundTripTimeHeatmapType.MilliSecondsAbbreaviation")));
    }
    
    @Override
    public String getHTMLDescription() {
        // MessageFormat puts the description body into argument 0 of the tooltip pattern. Single
        // quotes in that pattern are therefore read as quoting characters.
        return MessageFormat.format(Messages.getString("PingRoundTripTimeHeatmapType.TooltipFormat"),
                Messages.getString("PingRoundTripTimeHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("PingRoundTripTimeHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        return "PingRoundTripTime";
    }

    @Override
    public boolean isContoursEnabledByDefault() {
        return false;
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList levelareas) {
        return new PingRoundTripTimeUnitFormat(levelareas);
    }

}
