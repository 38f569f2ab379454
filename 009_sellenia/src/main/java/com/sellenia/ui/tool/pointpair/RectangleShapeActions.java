/*
 * Adapts the point-pair gesture callbacks to a RectangleShape: the first point starts a rectangle,
 * the moving second point previews it, and the entered second point finishes it. Each gesture step
 * first makes the layer visible, and deactivation drops the preview.
 */
package com.sellenia.ui.tool.pointpair;

public class RectangleShapeActions implements PointPairActions {

    private final RectangleShape rectangleShape;
    /**
     * Stays null until onComplete is called; RectangleShape.finish accepts a null callback.
     */
    private Runnable onComplete;

    public RectangleShapeActions(RectangleShape rectangleShape) {
        this.rectangleShape = rectangleShape;
    }

    /**
     * Hovering before the first point is ignored, because there is no start corner to draw from.
     */
    @Override
    public void firstPointCandidateUpdated(Point point) {

    }

    @Override
    public void firstPointEntered(Point point) {
        rectangleShape.ensureLayerVisible();
        rectangleShape.beginFrom(point.geometryPointValue());
    }

    @Override
    public void secondPointCandidateUpdated(Point point) {
        rectangleShape.ensureLayerVisible();
        rectangleShape.updateTo(point.geometryPointValue());
    }

    @Override
    public void secondPointEntered(Point point) {
        rectangleShape.ensureLayerVisible();
        // The callback is read when the second point is entered, so one registered later in the
        // gesture still takes effect.
        rectangleShape.finish(point.geometryPointValue(), onComplete);
    }

    @Override
    public void activate() {
        rectangleShape.ensureLayerVisible();
    }

    @Override
    public void deactivate() {
        rectangleShape.revert();
    }

    @Override
    public void onComplete(Runnable runnable) {
        this.onComplete = runnable;
    }
}
