package com.sellenia.sitesurvey.ui.capacityrelatedarea;

/**
 * One outline point of a capacity related area, copied for drawing.
 */
public class AreaDataPoint {

    private final double x;
    private final double y;

    public AreaDataPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
