/*
 * Visualisation mode whose name and tooltip are looked up through Messages and which reports
 * itself as DETAILED.
 */
package com.sellenia.sitesurvey.heatmap.mode;

public class DetailedVisualizationMode extends VisualizationMode {

    public DetailedVisualizationMode() {
        super(Messages.getString("DetailedVisualizationMode.name"),
              Messages.getString("DetailedVisualizationMode.tooltipText"));
    }

    @Override
    public VisualizationModeEnum getModeEnum() {
        return VisualizationModeEnum.DETAILED;
    }
}
