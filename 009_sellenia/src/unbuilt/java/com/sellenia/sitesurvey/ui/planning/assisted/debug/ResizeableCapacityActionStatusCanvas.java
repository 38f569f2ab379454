/*
 * Draws a debug plot of capacity actions. Each draw call clears the canvas and draws arrowed
 * unit-square axes. It then reads the point list and the target-direction list from the shared
 * debug controls, pairs them by index, and marks each point with a dot whose colour and size
 * encode its direction.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import com.sellenia.geometry2d.Edge2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.geometry2d.util.Edge2DTransformer;
import com.sellenia.planning.api.iterative.location.action.TargetDirection;
import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

class ResizeableCapacityActionStatusCanvas extends AbstractResizeableActionStatusCanvas {

    public ResizeableCapacityActionStatusCanvas(AssistedPlanningDebugViewData debugMap, double width, double height) {
        super(debugMap, width, height);
    }

    @Override
    public void draw() {
        double width = getWidth();
        double height = getHeight();

        // The view box reaches below 0 and past 1, so the axes, their arrowheads and points lying
        // on the unit-square edges keep a margin instead of being clipped at the canvas border.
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

        // The first two edges are the x and y axes from the origin. The other four are short
        // diagonals about 0.014 long that meet at (1,0) and (0,1), forming an arrowhead at the end
        // of each axis.
        frameBorderEdges.forEach(edge -> {
            Edge2D transformedEdge = Edge2DTransformer.transform(edge, transform);
            graphicsContext2D.setStroke(Color.BLUE);
            graphicsContext2D.setLineWidth(4);
            graphicsContext2D.strokeLine(transformedEdge.getBegin().getX(), transformedEdge.getBegin().getY(), transformedEdge.getEnd().getX(), transformedEdge.getEnd().getY());
        });

        List<Point2D> cpPointList = assistedPlanningDebugViewControls.selectorCapPointListProperty.get();
        List<TargetDirection> targetDirectionList = assistedPlanningDebugViewControls.selectorTargetDirectionListProperty.get();

        // A missing list or unequal lengths leave only the axes on screen, because the loop below
        // needs a direction for every point index.
        if (cpPointList == null || targetDirectionList == null ||
                cpPointList.size() != targetDirectionList.size()) {
            return;
        }

        for (int i = 0; i < cpPointList.size(); i++) {
            // draw collected data points
            Point2D cp = cpPointList.get(i);
            // A null point is skipped, and its paired direction with it, so the remaining points
            // still draw.
            if (cp == null) {
                continue;
            }
            TargetDirection targetDirection = targetDirectionList.get(i);

            Point2D pp = transform.apply(cp);

            // These defaults cover any direction not matched below. Multiple-step actions get
            // radius 10 and single-step ones get 7; for example REMOVE_MULTIPLE gives a dark red
            // dot 20 units across.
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

            // A direction that sets weights is drawn as a black ring of radius 5, ignoring the
            // colour and radius chosen above.
            if (targetDirection.isSetWeights()) {
                graphicsContext2D.setStroke(Color.BLACK);
                graphicsContext2D.setLineWidth(2);
                double offset = 5.0;
                graphicsContext2D.strokeOval(pp.getX() - offset, pp.getY() - offset, 2.0 * offset, 2.0 * offset);
            } else {
                graphicsContext2D.setFill(dotColor);
                // fillOval takes the top-left corner of the bounding box, so the point is shifted
                // by r on both axes to centre the dot on it.
                graphicsContext2D.fillOval(pp.getX() - r, pp.getY() - r, 2.0 * r, 2.0 * r);
            }
        }
    }

}
