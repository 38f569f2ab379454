/*
 * Defines a heatmap type that colours a map by ping round trip time. The constructor passes four
 * things to BaseHeatmapType along with the input provider and updater configuration it receives:
 * the translated name, the untranslated name, a fixed level scale from createLevels and an
 * identifier string. The overrides answer the framework's questions about this type: which options
 * it supports, its tooltip and report text, its persisted name, the unit format for a computed
 * level area list, and that contours start disabled.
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

/**
 * Heatmap type for round trip time as measured by ping.
 */
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
public class PingRoundTripTimeHeatmapType extends BaseHeatmapType {
    /**
     * NAME and UNTRANSLATED_NAME are both looked up with this key, so changing it changes both
     * names.
     */
    public static final String LOCALIZATION_KEY = "PingRoundTripTimeHeatmapType.Name";

    /**
     * Resolved once, when the class initialises, like NAME below; being static final, neither
     * field changes afterwards.
     */
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

    /**
     * The name of this heatmap.
     */
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);

    /**
     * Constructor.
     */
    public PingRoundTripTimeHeatmapType(
        HeatmapInputProvider inputProvider,
        VisualizationUpdaterConfiguration updaterConfiguration) {
        super(
            NAME,
            UNTRANSLATED_NAME,
            createLevels(),
            "pingRoundTripTime",
            inputProvider,
            updaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Starts from getVisualizationVariables(), not from a superclass option set, and adds only
        // the global coverage requirement option.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
            .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    private static Levels createLevels() {
        // Twenty-six boundaries. They step by 2 up to 10, by 5 up to 50, then run 70, 90, 100,
        // then step by 100 up to 1000, so the bands are narrowest at low values. For example, 12
        // lies between the boundaries 10 and 15.
        FreeLimits pingRoundTripTimeLimits = new FreeLimits(
            Arrays.asList(
                0.0, 2.0, 4.0, 6.0, 8.0, 10.0, 15.0, 20.0, 25.0, 30.0, 35.0,
                40.0, 45.0, 50.0, 70.0, 90.0, 100.0, 200.0, 300.0, 400.0,
                500.0, 600.0, 700.0, 800.0, 900.0, 1000.0));

        // This unit format only carries the localized milliseconds abbreviation. Computed results
        // are formatted by getUnitFormatFor, which builds a PingRoundTripTimeUnitFormat from the
        // level area list.
        return new DefaultLevels(
            pingRoundTripTimeLimits,
            ColorRange.GREEN_RED,
            new DefaultUnitFormat(
                Messages.getString(
                    "PingRoundTripTimeHeatmapType.MilliSecondsAbbreaviation")));
    }

    @Override
    public String getHTMLDescription() {
        // MessageFormat inserts the main description body as argument {0} of the localized tooltip
        // pattern, and single quotes in that pattern act as escapes.
        return MessageFormat.format(
            Messages.getString("PingRoundTripTimeHeatmapType.TooltipFormat"),
            Messages.getString(
                "PingRoundTripTimeHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString(
            "PingRoundTripTimeHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // This stored name is a separate string from the "pingRoundTripTime" identifier given to
        // the constructor.
        return "PingRoundTripTime";
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        return new PingRoundTripTimeUnitFormat(levelAreaList);
    }

    @Override
    public boolean isContoursEnabledByDefault() {
        return false;
    }
}
