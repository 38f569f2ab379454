/*
 * Defines a two-state heatmap that marks where channel bonding is or is not supported. It uses
 * binary levels labeled with localized off and on texts. Its levels go to the channel-bonding slot
 * of VisualizationLevels, and its descriptions reuse one localized body.
 */
package com.sellenia.sitesurvey.heatmap.type;

import static com.sellenia.sitesurvey.heatmap.type.Messages.getString;

import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.unitformat.BinaryUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;

import java.text.MessageFormat;

@PositioningSystemRequirement(modelServiceType = PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed = true)
public class ChannelBondingSupportHeatmapType extends BaseHeatmapType {

    public static final String NAME = getString("ChannelBondingSupportName");

    public ChannelBondingSupportHeatmapType(VisualizationMode visualizationMode,
                                            VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME, createLevels(), "channelBondingSupported", visualizationMode,
              visualizationOptionsModel);
    }

    private static Levels createLevels() {
        // The localized texts are given with off first and on second, one for each state of the
        // binary levels.
        UnitFormat unitFormat = new BinaryUnitFormat(
                getString("ChannelBondingSupportHeatmapType.OffTooltipText"),
                getString("ChannelBondingSupportHeatmapType.OnTooltipText"));
        return Levels.createBinary(unitFormat);
    }

    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        // Reads getLevels, so a user override set through setLevels reaches the channel-bonding
        // slot instead of the binary defaults.
        visualizationLevels.setChannelBondingSupportedLevels(getLevels());
    }

    @Override
    public String getHTMLDescription() {
        // The name key looked up here is the same one behind NAME, so the tooltip pattern receives
        // both the type's name and the shared body.
        return MessageFormat.format(
                getString("ChannelBondingSupportHeatmapType.TooltipFormat"),
                getString("ChannelBondingSupportName"),
                getString("ChannelBondingSupportHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return getString("ChannelBondingSupportHeatmapType.MainDescriptionBody");
    }
}
