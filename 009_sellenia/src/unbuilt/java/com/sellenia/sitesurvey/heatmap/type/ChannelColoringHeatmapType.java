/*
 * Defines the channel coloring heatmap type, which starts with DefaultLevels.EMPTY and derives its
 * real levels later. getLevelsFor reads the current visualization's ranges and turns them into
 * FreeLimits. It pairs those limits with a shared translucent blue-yellow-red color range and with
 * the unit format from getUnitFormatFor. That unit format is bound to the level area list and to
 * the input provider's radio id manager. The user can choose a WLAN adapter, validated against the
 * input provider, and target radios. This type cannot be shown for multiple bands at once.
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
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.ChannelColoringUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

import java.awt.Color;
import java.text.MessageFormat;

@SuppressWarnings("nls")
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
public class ChannelColoringHeatmapType extends BaseHeatmapType {
    /**
     * Created once and shared by all instances; getLevelsFor uses it for every level set, so the
     * colors do not depend on the number of ranges.
     */
    private static final ColorRange COLOR_RANGE = ColorRange.createTranslucent(Color.BLUE, Color.YELLOW, Color.RED);

    /**
     * localizable name
     */
    public static final String NAME = Messages.getString("ChannelColoringHeatmapType.Name"); //$NON-NLS-1$

    /**
     * The same key as NAME, resolved without translation; the base constructor receives both
     * names.
     */
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString("ChannelColoringHeatmapType.Name"); //$NON-NLS-1$

    /**
     * Must stay equal to the literal key used by NAME and UNTRANSLATED_NAME.
     */
    public static final String LOCALIZATION_KEY = "ChannelColoringHeatmapType.Name"; //$NON-NLS-1$

    public ChannelColoringHeatmapType(final HeatmapInputProvider heatmapInputProvider, final VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // EMPTY is only the starting state; usable levels appear once getLevelsFor runs against a
        // visualization that has ranges.
        super(NAME,
                UNTRANSLATED_NAME,
                DefaultLevels.EMPTY,
                "channelColoring",
                heatmapInputProvider,
                visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    @Override
    protected UnitFormat getUnitFormatFor(final LevelAreaList levelAreaList) {
        // Depends on the input provider being set, because it reads the radio id manager from it.
        return new ChannelColoringUnitFormat(levelAreaList, getHeatmapInputProvider().getRadioIdManager());
    }

    @Override
    protected Levels getLevelsFor(final LevelAreaList levelAreaList) {
        // The unit format is built first so that it is bound to the same level area list as the
        // returned levels.
        final UnitFormat unitFormat = getUnitFormatFor(levelAreaList);
        // Reads the inherited visualization field at call time, so the limits reflect the ranges
        // the visualization holds right now.
        final Range[] ranges = visualization.getRanges();
        // FreeLimits takes its bounds directly from the ranges rather than from fixed constants as
        // other types do.
        final FreeLimits limits = FreeLimits.fromRanges(ranges);
        return new DefaultLevels(limits, COLOR_RANGE, unitFormat);
    }

    @Override
    public String getHTMLDescription() {
        // The main body text is passed as format argument 0 into the localized tooltip pattern.
        return MessageFormat.format(
                Messages.getString("ChannelColoringHeatmapType.TooltipFormat"),
                Messages.getString("ChannelColoringHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        // The report uses the same body text as the tooltip, but without the tooltip pattern
        // around it.
        return Messages.getString("ChannelColoringHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        return "ChannelColoring";
    }

    @Override
    public boolean visualizationCanBeShownForMultipleBands() {
        return false;
    }

    @Override
    public boolean isRelevantAPsDefinedForGivenSlot() {
        return true;
    }
}
