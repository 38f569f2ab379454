/*
 * Tracks a rectangle drawn from two points on the map and publishes its preview through a shared
 * property. beginFrom must come before updateTo or finish, because both read startPoint. updateTo
 * replaces the preview with a rectangle normalised to non-negative size. finish clears the
 * preview, builds the model polygon and hands it to the subclass's finishUp only if the polygon is
 * large enough. revert clears the preview without finishing.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.commons.geometry.PolygonBuilder;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.Rectangle2D;

public abstract class RectangleShape {

    public final MapPresentationModel mapPresentationModel;

    protected final ObjectProperty<Optional<Rectangle2D>> rectangleCandidateReference;

    protected final CommandHistory commandExecutor;

    /**
     * Model-space corner set by beginFrom and read by updateTo and finish.
     */
    protected Point<Double> startPoint;

    /**
     * Model-space corner set only by finish; updateTo uses a local value instead.
     */
    protected Point<Double> endPoint;

    protected final LayerController layerController;

    public RectangleShape(
        MapPresentationModel mapPresentationModel,
        ObjectProperty<Optional<Rectangle2D>> rectangleCandidateReference,
        CommandHistory commandExecutor,
        LayerController layerController
    ) {
        this.mapPresentationModel = mapPresentationModel;
        this.rectangleCandidateReference = rectangleCandidateReference;
        this.commandExecutor = commandExecutor;
        this.layerController = layerController;
    }

    /**
     * Clears the preview before building the polygon, so the preview is gone even when the
     * rectangle is then rejected as too small.
     */
    private Polygon createRectangle(Point<Double> to) {
        endPoint = mapPresentationModel.convertToModel(to);
        rectangleCandidateReference.set(Optional.empty());
        return PolygonBuilder.createRectangleFromCorners(startPoint, endPoint);
    }

    private boolean canFinish(Polygon rectangle) {
        // The comparison is strict, so a polygon whose area is exactly 35.0 is rejected.
        return 35.0 < rectangle.area();
    }

    public void finish(Point<Double> to) {
        Polygon rectangle = createRectangle(to);
        // A too-small rectangle ends here silently: finishUp is not called and nothing is
        // recorded, but the preview has already been cleared.
        if (!canFinish(rectangle)) {
            return;
        }
        finishUp(rectangle);
    }

    abstract protected void finishUp(Polygon rectangle);

    public void beginFrom(Point<Double> from) {
        startPoint = mapPresentationModel.convertToModel(from);
        rectangleCandidateReference.set(Optional.of(
                new Rectangle2D(
                        from.getX(),
                        from.getY(),
                        0.0,
                        0.0)));
    }

    public void updateTo(Point<Double> to) {
        Point<Double> newEndPoint = 
            mapPresentationModel.convertToModel(to);
        // Taking min for the origin and max minus min for the size keeps width and height
        // non-negative in any drag direction, which JavaFX Rectangle2D requires. For example,
        // start (10, 4) and end (2, 9) give origin (2, 4), width 8 and height 5.
        rectangleCandidateReference.set(Optional.of(
           new Rectangle2D(
                Math.min(startPoint.getX(), newEndPoint.getX()),
                Math.min(startPoint.getY(), newEndPoint.getY()),
                Math.max(startPoint.getX(), newEndPoint.getX())
                    - Math.min(startPoint.getX(), newEndPoint.getX()),
                Math.max(startPoint.getY(), newEndPoint.getY())
                    - Math.min(startPoint.getY(), newEndPoint.getY()))));
    }

    public void revert() {
        rectangleCandidateReference.set(Optional.empty());
    }

    /**
     * Changes the layer only when it is hidden and leaves a visible layer as it is.
     */
    public void ensureLayerVisible() {
        if (!layerController.isLayerVisible()) {
            layerController.setLayerVisible(true);
        }
    }

}
