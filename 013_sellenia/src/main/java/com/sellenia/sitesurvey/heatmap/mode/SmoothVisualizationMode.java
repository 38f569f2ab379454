/*
 * A visualization mode flagged as smooth that reports SMOOTH as its mode enum, with its name and
 * tooltip read from the localized message bundle.
 */
package com.sellenia.sitesurvey.heatmap.mode;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.VisualizationModeEnum;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "HE", justification = "proper hashCode is inherited")
public class SmoothVisualizationMode extends VisualizationMode {

    /**
     * Looked up once when the class is initialized; the constructor reuses this value as the mode
     * name.
     */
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
