/*
 * Draws a straight segment by stroking it on a canvas or as a JavaFX Line node, and measures how
 * far a point lies from it.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.styled;

import javafx.geometry.Point2D;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Line;
import javafx.scene.shape.Shape;

/**
 * A solid straight line from one point to another.
 */
public class StyledLine extends StyledShape {

    private final Point2D from;
    private final Point2D to;

    public StyledLine(Paint paint, Point2D from, Point2D to, double thickness) {
        super(paint, thickness, false);
        this.from = from;
        this.to = to;
    }

    @Override
    public void doPaintTo(GraphicsContext gc) {
        gc.strokeLine(from.getX(), from.getY(), to.getX(), to.getY());
    }

    @Override
    protected Shape createShape() {
        return new Line(from.getX(), from.getY(), to.getX(), to.getY());
    }

    /**
     * Distance to the nearest point of the segment; a line of zero length measures to its end.
     */
    @Override
    public double shortestDistanceTo(double x, double y) {
        Point2D direction = to.subtract(from);
        double lengthSquared = direction.dotProduct(direction);
        Point2D point = new Point2D(x, y);
        // Without this case the projection below would divide by zero.
        if (lengthSquared == 0) {
            return point.distance(from);
        }
        // t is the point's projection onto the segment as a fraction of its length, clamped to
        // 0..1 so points past an end measure to that end; e.g. from (0,0) to (10,0) and point
        // (15,3): t = 15/10 clamped to 1, distance to (10,0) is sqrt(25+9), about 5.83.
        double t = Math.max(0, Math.min(1, point.subtract(from).dotProduct(direction) / lengthSquared));
        return point.distance(from.add(direction.multiply(t)));
    }
}
