/*
 * Holds the stroke paint, width and dash flag shared by every styled shape. It applies them, then
 * leaves the geometry to a subclass, drawn either on a canvas or as a new node added to a Pane.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.styled;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Shape;

public abstract class StyledShape {

    public final Paint paint;
    public final double thickness;
    public final boolean dashed;

    public StyledShape(Paint paint, double thickness, boolean dashed) {
        this.paint = paint;
        this.thickness = thickness;
        this.dashed = dashed;
    }

    public Paint getPaint() {
        return paint;
    }

    public double getThickness() {
        return thickness;
    }

    public boolean isDashed() {
        return dashed;
    }

    /**
     * Sets the stroke state, lets the subclass draw, then clears the dashes so later drawing on
     * the same context is solid; the stroke paint and width stay changed.
     */
    public void paintTo(GraphicsContext gc) {
        gc.setStroke(getPaint());
        gc.setLineWidth(getThickness());
        if (dashed) {
            // Dashed shapes use 5-unit dashes with 5-unit gaps.
            gc.setLineDashes(new double[] { 5, 5 });
        } else {
            gc.setLineDashes();
        }

        doPaintTo(gc);

        gc.setLineDashes();
    }

    public abstract void doPaintTo(GraphicsContext gc);

    public void addShapeTo(Pane pane) {
        // Each call builds a new node, so calling it twice adds two nodes to the pane.
        Shape path = createShape();
        path.setStroke(getPaint());
        path.strokeWidthProperty().set(getThickness());
        if (dashed) {
            path.getStrokeDashArray().addAll(5d, 5d);
        }
        pane.getChildren().add(path);
    }

    public abstract double shortestDistanceTo(double x, double y);

    protected abstract Shape createShape();

}
