/*
 * Fills a polygon given as parallel x and y arrays, on a canvas or as a JavaFX Polygon node.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.styled;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;

public class StyledPolygon extends StyledShape {

    /**
     * The arrays are stored without copying, and xCoords.length is the point count, so yCoords
     * needs at least that many entries.
     */
    private final double[] xCoords;
    private final double[] yCoords;

    public StyledPolygon(Paint paint, double[] xCoords, double[] yCoords) {
        super(paint, 1.0, false);
        this.xCoords = xCoords;
        this.yCoords = yCoords;
    }

    @Override
    public void doPaintTo(GraphicsContext gc) {
        gc.setFill(getPaint());
        gc.fillPolygon(this.xCoords, this.yCoords, this.xCoords.length);
    }

    @Override
    protected Shape createShape() {
        // Interleaves the arrays: x {0,4} and y {1,5} become {0,1,4,5}.
        double[] coords = new double[xCoords.length * 2];
        int j = 0;
        for (int i = 0; i < xCoords.length; i++) {
            coords[j++] = xCoords[i];
            coords[j++] = yCoords[i];
        }
        return new Polygon(coords);
    }

    @Override
    public double shortestDistanceTo(double x, double y) {
        // Double.MAX_VALUE compares as farther than any finite distance.
        return Double.MAX_VALUE;
    }

}
