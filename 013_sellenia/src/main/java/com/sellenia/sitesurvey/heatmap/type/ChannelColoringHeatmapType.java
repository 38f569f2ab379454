/*
 * Defines the channel coloring heatmap type, whose levels are rebuilt from the visualization's
 * current ranges on each call and colored with one fixed translucent blue, yellow and red range.
 * The base class starts with empty levels. getLevelsFor later asks getUnitFormatFor for a format
 * that ties the level areas to the input provider's radio id manager, and pairs it with limits
 * taken from the ranges. The options offered are the selected adapter, validated against the same
 * input provider, and the target radios. The annotation marks it as needing a per-map positioning
 * model, with fast init allowed.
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
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.ChannelColoringUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

import java.awt.Color;
import java.text.MessageFormat;

import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.SELECTED_ADAPTER;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.TARGET_RADIOS;

@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
public class ChannelColoringHeatmapType extends BaseHeatmapType {

    /**
     * A single static color range is built once and shared by every levels object this type
     * creates, so each recomputation reuses the same translucent blend.
     */
    private static final ColorRange COLOR_RANGE = ColorRange.createTranslucent(Color.BLUE, Color.YELLOW, Color.RED);
    /**
     * The localized display name is resolved when the class is initialized, before any constructor
     * runs, so it can be passed to super.
     */
    public static final String NAME = Messages.getString("ChannelColoringHeatmapType.Name");

    public ChannelColoringHeatmapType(HeatmapInputProvider inputProvider,
                                      VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // The type starts with empty levels; usable levels only appear once getLevelsFor derives
        // them from the visualization's ranges.
        super(NAME, DefaultLevels.EMPTY, "channelColoring",
                inputProvider, visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // The option set is seeded with this type's visualization variables, and the adapter
        // choice is checked against the current input provider.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
                .add(TARGET_RADIOS);
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList allLevelAreas) {
        // Builds a new format on each call, so it always reflects the level areas passed in.
        return new ChannelColoringUnitFormat(allLevelAreas, getHeatmapInputProvider().getRadioIdManager());
    }

    @Override
    protected Levels getLevelsFor(LevelAreaList allLevelAreas) {
        UnitFormat unitFormat = getUnitFormatFor(allLevelAreas);
        // The limits come from whatever ranges the inherited visualization holds at call time, so
        // changing those ranges changes the levels on the next call.
        Range[] ranges = visualization.getRanges();
        return new DefaultLevels(FreeLimits.fromRanges(ranges), COLOR_RANGE, unitFormat);
    }

    @Override
    public String getHTMLDescription() {
        // The main body text fills the first placeholder of the tooltip template.
        return MessageFormat.format(
            Messages.getString("ChannelColoringHeatmapType.TooltipFormat"),
            Messages.getString("ChannelColoringHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        // Reports get the bare body text, without the tooltip wrapper.
        return Messages.getString("ChannelColoringHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // This fixed literal does not depend on the locale, unlike NAME, so stored references to
        // this type stay valid when the language changes.
        return "ChannelColoring";
    }
}
