/*
 * Defines the smooth heatmap visualization mode with a localized name and tooltip; it overrides
 * isSmooth to return true and reports the SMOOTH enum value.
 */
package com.sellenia.sitesurvey.heatmap.mode;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.VisualizationModeEnum;

public class SmoothVisualizationMode extends VisualizationMode {
    public static final String NAME = Messages.getString("SmoothVisualizationMode.name");
    public SmoothVisualizationMode() {
        super(NAME, Messages.getString("SmoothVisualizationMode.tooltipText"));
    }

    @Override
    public boolean isSmooth() {
        return true;
    }

    @Override
    public VisualizationModeEnum getModeEnum() {
        return VisualizationModeEnum.SMOOTH;
    }
}
