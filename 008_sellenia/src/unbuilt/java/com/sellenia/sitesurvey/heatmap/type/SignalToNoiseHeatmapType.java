/*
 * Defines the signal-to-noise heatmap type with a scale from 5 to 50 in steps of 5, colored from
 * red to green and labelled with the plain decibel unit format. The levels are built once for the
 * base class and registered through updateLevels. The tooltip is read as an HTML resource located
 * relative to the runtime class, while the report text is a localized message.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.ConstantSpacingLimits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;
import com.sellenia.ui.html.HtmlResourceHelper;

@PositioningSystemRequirement(modelServiceType=PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed=true)
public class SignalToNoiseHeatmapType extends BaseHeatmapType {

    public static final String NAME = Messages.getString("SignalToNoiseHeatmapType.Name");

    public SignalToNoiseHeatmapType(VisualizationMode defaultMode, VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME, createLevels(), "SNR", defaultMode, visualizationOptionsModel);
    }

    private static Levels createLevels() {
        // A spacing of 5 over the 45-unit span from 5 to 50 gives 9 intervals. PLAIN_DECIBEL is
        // used here where the signal strength type uses DECIBEL.
        ConstantSpacingLimits limits = new ConstantSpacingLimits(5D, 50D, 5D, false, true);
        
        return new Levels(limits, ColorRange.RED_GREEN, DefaultUnitFormat.PLAIN_DECIBEL);
    }
    
    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        visualizationLevels.setSignalToNoiseLevels(getLevels());
    }
    
    @Override
    public String getHTMLDescription() {
        // getClass() returns the runtime class, so a subclass would look up this resource relative
        // to its own class instead.
        return HtmlResourceHelper.getHtmlResource("SignalToNoiseHeatmapType_tooltip", getClass());
    }
    
    @Override
    public String getReportDescription() {
        return Messages.getString("SignalToNoiseHeatmapType.ReportDescription");
    }
}
