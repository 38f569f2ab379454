/*
 * Zone visualisation mode with its name and tooltip from Messages, which reports ZONE.
 */
package com.sellenia.sitesurvey.heatmap.mode;

public class ZoneVisualizationMode extends VisualizationMode {

    public ZoneVisualizationMode() {
        super(Messages.getString("ZoneVisualizationMode.name"),
              Messages.getString("ZoneVisualizationMode.tooltipText"));
    }

    @Override
    public VisualizationModeEnum getModeEnum() {
        return VisualizationModeEnum.ZONE;
    }
}
