/*
 * Adapts point-pair tool events to a RectangleShape. The first point starts the rectangle, each
 * second-point candidate updates the preview, and the entered second point finishes it and then
 * runs the completion callback. Every handler except firstPointCandidateUpdated and deactivate
 * first makes the layer visible. deactivate discards the preview.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.ui.tool.pointpair.Point;
import com.sellenia.ui.tool.pointpair.PointPairActions;

public class RectangleShapeActions implements PointPairActions {

    private final RectangleShape rectangleShape;
    /**
     * The empty default lets secondPointEntered run a callback before onComplete has ever been
     * set.
     */
    private Runnable onComplete = () -> { };

    public RectangleShapeActions(
            RectangleShape rectangleShape) {
        this.rectangleShape = rectangleShape;
    }

    /*
     * (non-Javadoc)
     * @see com.sellenia.ui.tool.pointpair.PointPairActions#
     * firstPointCandidateUpdated(com.sellenia.ui.tool.pointpair.Point)
     */
    @Override
    public void firstPointCandidateUpdated(Point point) {
    }

    /*
     * (non-Javadoc)
     * @see com.sellenia.ui.tool.pointpair.PointPairActions
     * #firstPointEntered(com.sellenia.ui.tool.pointpair.Point)
     */
    @Override
    public void firstPointEntered(Point firstPoint) {
        rectangleShape.ensureLayerVisible();
        rectangleShape.beginFrom(firstPoint.geometryPointValue());
    }

    /*
     * (non-Javadoc)
     * @see com.sellenia.ui.tool.pointpair.PointPairActions#
     * secondPointCandidateUpdated(com.sellenia.ui.tool.pointpair.Point)
     */
    @Override
    public void secondPointCandidateUpdated(Point secondPoint) {
        rectangleShape.ensureLayerVisible();
        rectangleShape.updateTo(secondPoint.geometryPointValue());
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sellenia.ui.tool.pointpair.PointPairActions
     * #secondPointEntered(com.sellenia.ui.tool.pointpair.Point)
     */
    @Override
    public void secondPointEntered(Point secondPoint) {
        rectangleShape.ensureLayerVisible();
        rectangleShape.finish(secondPoint.geometryPointValue());
        // Runs after finish whether or not the rectangle was large enough to be kept.
        onComplete.run();
    }

    @Override
    public void onComplete(Runnable runnable) {
        // Replaces any earlier callback, so only the most recently set one runs.
        this.onComplete = runnable;
    }

    @Override
    public void activate() {
        rectangleShape.ensureLayerVisible();
    }

    @Override
    public void deactivate() {
        rectangleShape.revert();
    }
}
