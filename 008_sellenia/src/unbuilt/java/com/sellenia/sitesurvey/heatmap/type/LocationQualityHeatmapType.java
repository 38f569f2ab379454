/*
 * Heatmap type for average location quality, stored as a fraction from 0 to 1 and shown as whole
 * percentages. The levels are registered as percentage levels. The tooltip is a localized template
 * filled with the RTLS name of the default Brand.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.ConstantSpacingLimits;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;

import java.text.MessageFormat;

public class LocationQualityHeatmapType extends PositioningConstantLevelsHeatmapType {
    private static final String NAME = Messages.getString("ConstantLevelsHeatmapType.AverageQualityName");

    public LocationQualityHeatmapType(VisualizationMode mode, VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME, createLevels(), "QualityAverage", mode, visualizationOptionsModel);
    }

    private static Levels createLevels() {
        // The constant-spacing limits from 0 to 1 in steps of 0.1 (about eleven values) are listed
        // and wrapped again as FreeLimits, so the Levels receive that explicit list of values.
        return new Levels(new FreeLimits(new ConstantSpacingLimits(0.0, 1.0, 0.1).listLimits()), ColorRange.RED_GREEN,
                DefaultUnitFormat.PERCENTAGE_FRACTION_AS_WHOLE);
    }
    
    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        visualizationLevels.setPercentageLevels(getLevels());
    }
    
    @Override
    public String getHTMLDescription() {
        String toolTipText = Messages.getString("LocationQualityHeatmapType.ToolTipText");
        // Placeholder {0} in the tooltip template receives the RTLS name.
        return MessageFormat.format(toolTipText,
                Brand.getDefaultBrand().getRtlsName());
    }
}
