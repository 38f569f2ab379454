/*
 * Placeholder mode with an empty name and tooltip that reports UNKNOWN.
 */
package com.sellenia.sitesurvey.heatmap.mode;

public class NullVisualizationMode extends VisualizationMode {

    public NullVisualizationMode() {
        super("", "");
    }

    @Override
    public VisualizationModeEnum getModeEnum() {
        return VisualizationModeEnum.UNKNOWN;
    }
}
