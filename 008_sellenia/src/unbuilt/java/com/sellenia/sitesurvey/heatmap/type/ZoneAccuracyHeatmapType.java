/*
 * Defines the zone accuracy heatmap type for positioning results. Its levels run from 0 to 1 in
 * steps of 0.1, colored from red through yellow to green and formatted with the PERCENTAGE unit
 * format. It always reports the generic adapter and registers its levels in the percentage slot.
 * Its tooltip is built by inserting the brand's RTLS name into a localized message.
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
import com.sellenia.survey.model.adapter.WlanAdapter;

import java.text.MessageFormat;

public class ZoneAccuracyHeatmapType extends PositioningConstantLevelsHeatmapType {
    
    private static final String NAME = Messages.getString("ConstantLevelsHeatmapType.ZoneAccuracyName");
    
    public ZoneAccuracyHeatmapType(VisualizationMode mode, VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME, createLevels(), "TestZoneError", mode, visualizationOptionsModel);
        
    }

    private static Levels createLevels() {
        // ConstantSpacingLimits is used only to list the limits from 0 to 1 at tenths. Wrapping
        // that list in FreeLimits keeps the values as explicit limits.
        return new Levels(new FreeLimits(new ConstantSpacingLimits(0D, 1D, 0.1D).listLimits()), ColorRange.RED_YELLOW_GREEN,
                    DefaultUnitFormat.PERCENTAGE);
    }
    
    @Override
    protected WlanAdapter getCurrentlySelectedAdapter() {
        // The generic adapter is returned no matter which adapter is selected elsewhere.
        return WlanAdapter.GENERIC_ADAPTER;
    }

    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        // These levels go into the percentage slot of VisualizationLevels rather than a slot named
        // for zone accuracy.
        visualizationLevels.setPercentageLevels(getLevels());
    }

    @Override
    public String getHTMLDescription() {
        final String toolTipText = Messages.getString("ZoneAccuracyHeatmapType.ToolTipText");
        // The first placeholder of the tooltip pattern receives the default brand's RTLS name.
        return MessageFormat.format(toolTipText, Brand.getDefaultBrand().getRtlsName());
    }
    
    

}
