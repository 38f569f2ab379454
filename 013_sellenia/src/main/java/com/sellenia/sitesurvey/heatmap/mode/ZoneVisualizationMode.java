/*
 * A visualization mode that reports ZONE as its mode enum, with its name and tooltip text read
 * from the localized message bundle.
 */
package com.sellenia.sitesurvey.heatmap.mode;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.VisualizationModeEnum;

public class ZoneVisualizationMode extends VisualizationMode {

    public ZoneVisualizationMode() {
        super(Messages.getString("ZoneVisualizationMode.name"), Messages.getString("ZoneVisualizationMode.tooltipText"));
    }

    @Override
    public VisualizationModeEnum getModeEnum() {
        return VisualizationModeEnum.ZONE;
    }

}
