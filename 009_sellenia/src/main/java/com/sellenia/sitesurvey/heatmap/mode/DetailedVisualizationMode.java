/*
 * Defines the detailed heatmap visualization mode: it passes a localized name and tooltip, looked
 * up by message key, to the base mode and reports the DETAILED enum value.
 */
package com.sellenia.sitesurvey.heatmap.mode;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.VisualizationModeEnum;

public class DetailedVisualizationMode extends VisualizationMode {
    public static final String NAME = Messages.getString("DetailedVisualizationMode.name");

    public DetailedVisualizationMode() {
        super(NAME, Messages.getString("DetailedVisualizationMode.tooltipText"));
    }

    @Override
    public VisualizationModeEnum getModeEnum() {
        return VisualizationModeEnum.DETAILED;
    }
}
