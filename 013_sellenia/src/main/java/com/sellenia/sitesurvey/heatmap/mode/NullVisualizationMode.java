/*
 * A placeholder visualization mode that reports UNKNOWN as its mode enum and hands empty name and
 * tooltip text to the superclass.
 */
package com.sellenia.sitesurvey.heatmap.mode;

import com.sellenia.visualization.VisualizationModeEnum;

public class NullVisualizationMode extends VisualizationMode {

    public NullVisualizationMode() {
        super("", "");
    }

    @Override
    public VisualizationModeEnum getModeEnum() {
        return VisualizationModeEnum.UNKNOWN;
    }

}
