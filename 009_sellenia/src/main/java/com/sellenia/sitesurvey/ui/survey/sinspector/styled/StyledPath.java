/*
 * Records a sequence of path commands (moves, straight segments and curves with one control point)
 * and replays that same list three ways. It strokes the list on a canvas GraphicsContext, builds a
 * JavaFX Path node from it, and measures distance from a point to its edges. The list is only
 * appended to, so each output reflects every command added so far, in insertion order.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.styled;

import com.sellenia.geometry2d.Edge2D;
import com.sellenia.geometry2d.EdgePath2D;
import com.sellenia.geometry2d.builder.EdgePath2DBuilder;

import java.util.LinkedList;
import java.util.List;

import javafx.geometry.Point2D;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Paint;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.QuadCurveTo;
import javafx.scene.shape.Shape;

public class StyledPath extends StyledShape {

    /**
     * Ordered command list; each entry's move flag and nullable control point decide which drawing
     * primitive it becomes.
     */
    private List<ControlPoint> controlPoints = new LinkedList<>();

    public StyledPath(Paint paint, double thickness, boolean dashed) {
        super(paint, thickness, dashed);
    }

    public void moveTo(Point2D coordinates) {
        controlPoints.add(new ControlPoint(this, true, coordinates, null));
    }

    public void lineTo(Point2D coordinates) {
        controlPoints.add(new ControlPoint(this, false, coordinates, null));
    }

    /**
     * A null control point here would make the segment replay as a plain line, since the non-null
     * control point is what selects the curve branch.
     */
    public void bezierCurveTo(Point2D coordinates, Point2D bezierControlPoint) {
        controlPoints.add(new ControlPoint(this, false, coordinates, bezierControlPoint));
    }

    @Override
    public void doPaintTo(GraphicsContext gc) {
        // beginPath discards any path left in the context, so only this shape's commands are
        // stroked.
        gc.beginPath();
        for (ControlPoint control : controlPoints) {
            if (control.move) {
                gc.moveTo(control.point.getX(), control.point.getY());
            } else if (control.bezierControlPoint == null) {
                gc.lineTo(control.point.getX(), control.point.getY());
            } else {
                // The one stored control point is passed as both control points of the cubic
                // curve, followed by the end point.
                gc.bezierCurveTo(
                    control.bezierControlPoint.getX(),
                    control.bezierControlPoint.getY(),
                    control.bezierControlPoint.getX(),
                    control.bezierControlPoint.getY(),
                    control.point.getX(),
                    control.point.getY());
            }
        }
        // The stroke uses the paint, width and dashes set beforehand by paintTo; no fill is
        // applied.
        gc.stroke();
    }

    @Override
    protected Shape createShape() {
        Path path = new Path();
        for (ControlPoint control : controlPoints) {
            if (control.move) {
                path.getElements().add(new MoveTo(control.point.getX(), control.point.getY()));
            } else if (control.bezierControlPoint == null) {
                path.getElements().add(new LineTo(control.point.getX(), control.point.getY()));
            } else {
                // QuadCurveTo takes the control point first, then the end point.
                path.getElements().add(new QuadCurveTo(control.bezierControlPoint.getX(), control.bezierControlPoint.getY(),
                        control.point.getX(), control.point.getY()));
            }
        }
        return path;
    }

    @Override
    public double shortestDistanceTo(double x, double y) {
        // The commands are turned into an edge path so distance can be measured edge by edge.
        EdgePath2DBuilder builder = new EdgePath2DBuilder();
        for (ControlPoint control : controlPoints) {
            if (control.move) {
                // A move adds a vertex to the builder exactly as a line point does.
                builder.add(control.point.getX(), control.point.getY());
            } else if (control.bezierControlPoint == null) {
                builder.add(control.point.getX(), control.point.getY());
            } else {
                // Curves are added as samples of the quadratic given by the control and end
                // points, with a fixed sample argument of 3.
                builder.addQuadraticBezierCurveSamples(
                        new com.sellenia.geometry2d.Point2D(
                                control.bezierControlPoint.getX(),
                                control.bezierControlPoint.getY()),
                        new com.sellenia.geometry2d.Point2D(
                                control.point.getX(),
                                control.point.getY()), 3);
            }
        }
        com.sellenia.geometry2d.Point2D otherPoint = new com.sellenia.geometry2d.Point2D(x, y);
        EdgePath2D path = builder.build();
        // NaN marks that no edge has been seen yet; if the built path has no edges, NaN is
        // returned.
        double shortest = Double.NaN;
        for (Edge2D edge : path.getEdges()) {
            double d = edge.distance(otherPoint);
            // Keeps the minimum; for example, edge distances 4.0, 2.5 and 3.0 give 2.5.
            if (Double.isNaN(shortest) || d < shortest) {
                shortest = d;
            }
        }
        return shortest;
    }

}
