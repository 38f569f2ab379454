/*
 * Draws a debug plot of coverage actions in layers. It draws the arrowed unit-square axes, then
 * the active stop-condition rectangle in green and the active add/remove edge in black, each only
 * when its property holds a value. Last it draws the selector points as dots styled by the target
 * direction at the same index. Later layers paint over earlier ones, so points stay visible above
 * the rectangle and the edge.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import com.sellenia.geometry2d.Edge2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.geometry2d.util.Edge2DTransformer;
import com.sellenia.geometry2d.util.Rectangle2DTransformer;
import com.sellenia.planning.api.iterative.location.action.TargetDirection;
import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

class ResizeableCoverageActionStatusCanvas extends AbstractResizeableActionStatusCanvas {

    public ResizeableCoverageActionStatusCanvas(AssistedPlanningDebugViewData debugMap, double width, double height) {
        super(debugMap, width, height);
    }

    @Override
    public void draw() {
        double width = getWidth();
        double height = getHeight();

        // The view box extends beyond the unit square on every side, leaving a margin so that the
        // axes, arrowheads and edge points are not cut off.
        Rectangle2D viewBoundingBox = new Rectangle2D(-0.1, -0.1, 1.2, 1.2);

        Function<Point2D, Point2D> transform = getTransform(viewBoundingBox, width, height);

        GraphicsContext graphicsContext2D = getGraphicsContext2D();
        graphicsContext2D.clearRect(0.0, 0.0, width, height);

        // draw frame border
        List<Edge2D> frameBorderEdges = Arrays.asList(new Edge2D(0, 0, 1, 0),
                new Edge2D(0, 0, 0, 1),
                new Edge2D(1, 0, 1 - 0.01, 0.01),
                new Edge2D(1, 0, 1 - 0.01, -0.01),
                new Edge2D(0, 1, -0.01, 1 - 0.01),
                new Edge2D(0, 1, 0.01, 1 - 0.01));

        // The axes run from the origin to (1,0) and (0,1). The four short diagonal edges, each
        // about 0.014 long, meet at those two ends to form arrowheads.
        frameBorderEdges.forEach(edge -> {
            Edge2D transformedEdge = Edge2DTransformer.transform(edge, transform);
            graphicsContext2D.setStroke(Color.BLUE);
            graphicsContext2D.setLineWidth(4);
            graphicsContext2D.strokeLine(transformedEdge.getBegin().getX(), transformedEdge.getBegin().getY(), transformedEdge.getEnd().getX(), transformedEdge.getEnd().getY());
        });

        // draw active stop condition rect
        Rectangle2D stopConditionRect = assistedPlanningDebugViewControls.activeCovStopConditionRectangleProperty.get();
        // The rectangle is mapped into canvas coordinates and then stroked edge by edge through
        // its polygon form, rather than drawn as a single canvas rectangle.
        if (stopConditionRect != null) {
            Rectangle2D transformedRect = Rectangle2DTransformer.transform(stopConditionRect, transform);
            graphicsContext2D.setStroke(Color.GREEN);
            graphicsContext2D.setLineWidth(2);
            transformedRect.toPolygon().getEdges().forEach(e ->
                    graphicsContext2D.strokeLine(e.getBegin().getX(), e.getBegin().getY(), e.getEnd().getX(), e.getEnd().getY()));
        }

        // draw the active action edge
        Edge2D activeEdge = assistedPlanningDebugViewControls.activeCoverageAddRemoveEdgeProperty.get();
        // Drawn after the rectangle, so where they overlap the black edge lies on top of the green
        // outline.
        if (activeEdge != null) {
            Edge2D transformedActiveEdge = Edge2DTransformer.transform(activeEdge, transform);
            graphicsContext2D.setStroke(Color.BLACK);
            graphicsContext2D.setLineWidth(2);
            graphicsContext2D.strokeLine(transformedActiveEdge.getBegin().getX(), transformedActiveEdge.getBegin().getY(),
                    transformedActiveEdge.getEnd().getX(), transformedActiveEdge.getEnd().getY());
        }

        List<Point2D> cpPointList = assistedPlanningDebugViewControls.selectorCovPointListProperty.get();
        List<TargetDirection> targetDirectionList = assistedPlanningDebugViewControls.selectorTargetDirectionListProperty.get();

        // Returning here still leaves the axes, rectangle and edge drawn; only the point layer
        // needs both lists with matching lengths.
        if (cpPointList == null || targetDirectionList == null ||
                cpPointList.size() != targetDirectionList.size()) {
            return;
        }

        for (int i = 0; i < cpPointList.size(); i++) {
            // draw collected data points
            Point2D cp = cpPointList.get(i);
            TargetDirection targetDirection = targetDirectionList.get(i);

            Point2D pp = transform.apply(cp);

            // Aqua at radius 5 is kept for any direction that none of the branches below matches.
            // Single-step ADD and REMOVE use radius 7, and the multiple-step variants use 10, for
            // example a 20-unit dark green dot for ADD_MULTIPLE.
            Color dotColor = Color.AQUA;
            double r = 5.0;
            if (TargetDirection.ADD_MULTIPLE.equals(targetDirection)) {
                dotColor = Color.DARKGREEN;
                r = 10.0;
            } else if (TargetDirection.ADD.equals(targetDirection)) {
                dotColor = Color.LIGHTGREEN;
                r = 7.0;
            } else if (TargetDirection.REMOVE_MULTIPLE.equals(targetDirection)) {
                dotColor = Color.DARKRED;
                r = 10.0;
            } else if (TargetDirection.REMOVE.equals(targetDirection)) {
                dotColor = Color.RED;
                r = 7.0;
            } else if (TargetDirection.STOP.equals(targetDirection)) {
                dotColor = Color.BLACK;
            } else if (TargetDirection.NONE.equals(targetDirection)) {
                dotColor = Color.GRAY;
            }

            // Weight-setting directions become a black ring of radius 5, so for them the colour
            // and size picked above are not used.
            if (targetDirection.isSetWeights()) {
                graphicsContext2D.setStroke(Color.BLACK);
                graphicsContext2D.setLineWidth(2);
                double offset = 5.0;
                graphicsContext2D.strokeOval(pp.getX() - offset, pp.getY() - offset, 2.0 * offset, 2.0 * offset);
            } else {
                graphicsContext2D.setFill(dotColor);
                // Subtracting r from both coordinates turns the centre point into the top-left
                // corner that fillOval expects.
                graphicsContext2D.fillOval(pp.getX() - r, pp.getY() - r, 2.0 * r, 2.0 * r);
            }
        }
    }

}
