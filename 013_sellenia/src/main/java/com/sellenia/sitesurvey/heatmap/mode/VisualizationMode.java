package com.sellenia.sitesurvey.heatmap.mode;

import com.sellenia.visualization.VisualizationModeEnum;

/**
 * A way of drawing the heatmap, offered by name with a tooltip. Two modes are equal when they are
 * of the same class and carry the same name.
 */
public abstract class VisualizationMode {

    private final String name;
    private final String tooltipText;

    protected VisualizationMode(String name, String tooltipText) {
        this.name = name;
        this.tooltipText = tooltipText;
    }

    public String getName() {
        return name;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public boolean isSmooth() {
        return false;
    }

    public boolean isPointMode() {
        return false;
    }

    public abstract VisualizationModeEnum getModeEnum();

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return name.equals(((VisualizationMode) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
