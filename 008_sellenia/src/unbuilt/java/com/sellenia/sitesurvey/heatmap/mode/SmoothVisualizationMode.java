/*
 * Smooth visualisation mode with an adjustable edge value, 2 by default. It reports SMOOTH and
 * answers true to isSmooth. Two instances are equal only when the superclass equals accepts them
 * and their edges match.
 */
package com.sellenia.sitesurvey.heatmap.mode;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(
  value = "HE",
  justification = "proper hashCode is inherited")
public class SmoothVisualizationMode extends VisualizationMode {

    /**
     * The name is read from Messages once, when the class is initialised.
     */
    public static final String NAME =
        Messages.getString("SmoothVisualizationMode.name");

    public static final double DEFAULT_EDGE = 2;
    private double edge;

    public SmoothVisualizationMode() {
        this(DEFAULT_EDGE);
    }

    public SmoothVisualizationMode(double edge) {
        super(NAME, Messages.getString("SmoothVisualizationMode.tooltipText"));
        this.edge = edge;
    }

    @Override
    public boolean isSmooth() {
        return true;
    }

    /**
     * The edge can be changed and it takes part in equals, so an instance's equality changes if it
     * is edited after being compared or stored.
     */
    public void setEdge(double edge) {
        this.edge = edge;
    }

    public double getEdge() {
        return edge;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        SmoothVisualizationMode that = (SmoothVisualizationMode)obj;
        return that.edge == edge;
    }

    @Override
    public VisualizationModeEnum getModeEnum() {
        return VisualizationModeEnum.SMOOTH;
    }
}
