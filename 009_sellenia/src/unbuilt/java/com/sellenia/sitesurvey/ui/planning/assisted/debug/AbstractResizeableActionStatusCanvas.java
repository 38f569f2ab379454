/*
 * Base for resizable JavaFX canvases that draw assisted-planning debug data. Subclasses implement
 * draw, which runs whenever the width or height changes, while refresh clears the whole canvas
 * before drawing again. getTransform maps simulation coordinates to canvas pixels with the y axis
 * flipped.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;

import java.util.function.Function;

import javafx.beans.InvalidationListener;
import javafx.scene.canvas.Canvas;

abstract class AbstractResizeableActionStatusCanvas extends Canvas {
    protected final AssistedPlanningDebugViewData assistedPlanningDebugViewControls;

    public AbstractResizeableActionStatusCanvas(AssistedPlanningDebugViewData assistedPlanningDebugViewControls, double initialWidth, double initialHeight) {
        super(initialWidth, initialHeight);
        this.assistedPlanningDebugViewControls = assistedPlanningDebugViewControls;
        // A size change calls draw without clearing first, unlike refresh.
        this.widthProperty().addListener((InvalidationListener) observable -> draw());
        this.heightProperty().addListener((InvalidationListener) observable -> draw());
        //redraw when size changed
    }

    public void refresh() {
        double width = getWidth();
        double height = getHeight();
        this.getGraphicsContext2D().clearRect(0, 0, width, height);
        draw();
    }

    protected abstract void draw();

    /**
     * Example: with minX 0, width 10, minY 0 and height 20 mapped to a 200 by 400 target, point
     * (5, 5) becomes x = 200*5/10 = 100 and y = 400 - 400*5/20 = 300, so larger y values appear
     * higher up. A rectangle with zero width or height gives infinite or NaN coordinates.
     */
    protected Function<Point2D, Point2D> getTransform(Rectangle2D simulationRectangle,
                                                      double targetWidth, double targetHeight) {
        return geomPoint2D -> {
            var x =  targetWidth  * (geomPoint2D.getX() - simulationRectangle.getMinX()) / simulationRectangle.getWidth();
            var y = targetHeight - targetHeight * (geomPoint2D.getY() - simulationRectangle.getMinY()) / simulationRectangle.getHeight();
            return new Point2D(x, y);
        };
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public double prefWidth(double height) {
        return getWidth();
    }

    @Override
    public double prefHeight(double width) {
        return getHeight();
    }
}
