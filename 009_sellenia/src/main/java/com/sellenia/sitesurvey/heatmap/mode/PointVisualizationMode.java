/*
 * Defines the point heatmap visualization mode with a localized name and tooltip; it overrides
 * isPointMode to return true and reports the POINT enum value.
 */
package com.sellenia.sitesurvey.heatmap.mode;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.VisualizationModeEnum;

public class PointVisualizationMode extends VisualizationMode {
    public static final String NAME = Messages.getString("PointVisualizationMode.name");
    public PointVisualizationMode () {
        super(NAME, Messages.getString("PointVisualizationMode.tooltipText"));
    }

    @Override
    public VisualizationModeEnum getModeEnum() {
        return VisualizationModeEnum.POINT;
    }

    @Override
    public boolean isPointMode() {
        return true;
    }
}
