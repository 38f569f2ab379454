/*
 * Holds a rectangle drawn from two map points and the preview it shows while the pointer moves.
 * beginFrom stores the start corner, updateTo redraws the candidate rectangle, and finish builds
 * the polygon and checks its real-world area. It passes an accepted polygon to the subclass's
 * finishUp and shows a warning for one that is too small. The candidate property is the preview
 * that other code watches; an empty Optional means no preview.
 */
package com.sellenia.ui.tool.pointpair;

import com.sellenia.commons.geometry.Polygon;
import com.sellenia.commons.geometry.PolygonBuilder;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.support.CommandHistory;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.javafx.AlertUtil;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Alert;

public abstract class RectangleShape {

    /**
     * Threshold in square metres; a rectangle must be strictly larger than this to be accepted.
     */
    private static final double MINIMUM_AREA_SIZE_SQM = 0.05;

    public final MapPresentationModel mapPresentationModel;
    protected final ObjectProperty<Optional<Rectangle2D>> rectangleCandidateReference;
    protected final CommandHistory commandExecutor;
    /**
     * Set by beginFrom; updateTo and finish read it, so beginFrom must run first in each gesture.
     */
    protected com.sellenia.commons.geometry.Point<Double> startPoint;
    protected com.sellenia.commons.geometry.Point<Double> endPoint;
    protected final LayerController layerController;

    public RectangleShape(MapPresentationModel mapPresentationModel,
               ObjectProperty<Optional<Rectangle2D>> rectangleCandidateReference,
               CommandHistory commandExecutor,
               LayerController layerController) {
        this.mapPresentationModel = mapPresentationModel;
        this.rectangleCandidateReference = rectangleCandidateReference;
        this.commandExecutor = commandExecutor;
        this.layerController = layerController;
    }

    private Polygon createRectangle(com.sellenia.commons.geometry.Point<Double> point) {
        endPoint = mapPresentationModel.convertToModel(point);
        // The preview is cleared before the size check, so it disappears even when the rectangle
        // is then rejected.
        rectangleCandidateReference.set(Optional.empty());
        return PolygonBuilder.createRectangleFromCorners(startPoint, endPoint);
    }

    private boolean canFinish(Polygon polygon) {
        double pixelsPerMeter = mapPresentationModel.getMap().getScale().toPixelsPerMeter();
        // Treats polygon.area() as square pixels: at 20 pixels per metre an area of 40 gives 40 /
        // 400 = 0.1 m² and passes, while an area of 20 gives exactly 0.05 m² and fails, because
        // the comparison is strict.
        double polygonAreaSqM = polygon.area() / Math.pow(pixelsPerMeter, 2);
        return polygonAreaSqM > MINIMUM_AREA_SIZE_SQM;
    }

    /**
     * A rejected rectangle never reaches finishUp or onComplete; the user sees a blocking warning
     * instead, and a null onComplete is allowed.
     */
    public void finish(com.sellenia.commons.geometry.Point<Double> point, Runnable onComplete) {
        Polygon polygon = createRectangle(point);
        if (canFinish(polygon)) {
            finishUp(polygon);
            if (onComplete != null) {
                onComplete.run();
            }
        } else {
            String warning = Messages.getString("AttenuationAreaPlugin.RectangleAttenuationAreaToolWarning");
            Alert alert = AlertUtil.createAlert(Alert.AlertType.WARNING, Optional.empty(), warning);
            alert.showAndWait();
        }
    }

    protected abstract void finishUp(Polygon polygon);

    public void beginFrom(com.sellenia.commons.geometry.Point<Double> point) {
        startPoint = mapPresentationModel.convertToModel(point);
        // Starts the preview as a zero-size rectangle at the given point, before any movement.
        rectangleCandidateReference.set(Optional.of(
                new Rectangle2D(point.getX(), point.getY(), 0, 0)));
    }

    public void updateTo(com.sellenia.commons.geometry.Point<Double> point) {
        // This local shadows the endPoint field, so previewing never changes the end corner that
        // finish records.
        com.sellenia.commons.geometry.Point<Double> endPoint = mapPresentationModel.convertToModel(point);
        // Normalises the corners so width and height are never negative: a start of (10,5) and an
        // end of (4,8) give x=4, y=5, width 6, height 3.
        rectangleCandidateReference.set(Optional.of(
                new Rectangle2D(Math.min(startPoint.getX(), endPoint.getX()),
                                Math.min(startPoint.getY(), endPoint.getY()),
                                Math.max(startPoint.getX(), endPoint.getX()) -
                                        Math.min(startPoint.getX(), endPoint.getX()),
                                Math.max(startPoint.getY(), endPoint.getY()) -
                                        Math.min(startPoint.getY(), endPoint.getY()))));
    }

    public void revert() {
        rectangleCandidateReference.set(Optional.empty());
    }

    public void ensureLayerVisible() {
        // Only switches the layer on when it is hidden, so the call costs nothing when the layer
        // is already visible.
        if (!layerController.isLayerVisible()) {
            layerController.setLayerVisible(true);
        }
    }
}
