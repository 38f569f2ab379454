/*
 * Defines a two-state heatmap that shows where green field mode is supported, built on binary
 * levels with localized off and on labels. getLevels feeds the green-field slot of
 * VisualizationLevels, and the tooltip and report share one localized body.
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
public class GreenFieldSupportHeatmapType extends BaseHeatmapType {

    public static final String NAME = getString("GreenFieldSupportHeatmapType.GreenFieldSupportName");

    public GreenFieldSupportHeatmapType(VisualizationMode visualizationMode,
                                        VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME, createLevels(), "greenFieldSupported", visualizationMode,
              visualizationOptionsModel);
    }

    private static Levels createLevels() {
        // These label keys carry no class prefix, unlike the description keys below.
        UnitFormat unitFormat = new BinaryUnitFormat(getString("OffTooltipText"),
                                                     getString("OnTooltipText"));
        return Levels.createBinary(unitFormat);
    }

    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        // A user override set through setLevels replaces the binary defaults here.
        visualizationLevels.setGreenFieldSupportedLevels(getLevels());
    }

    @Override
    public String getHTMLDescription() {
        // Only the body is passed to the tooltip pattern; the type name is not an argument here.
        return MessageFormat.format(
                getString("GreenFieldSupportHeatmapType.TooltipFormat"),
                getString("GreenFieldSupportHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return getString("GreenFieldSupportHeatmapType.MainDescriptionBody");
    }
}
