/*
 * Runs a map crop tool: pointer presses, drags and releases become moves of the crop handles held
 * by a CropModel, clamped to the map's bounds, and rotation is animated in -5 degree steps on the
 * AWT transform's temporary angle. The constructor registers two listeners: one keeps currentMap
 * in step with the map selection, the other keeps currentZoom in step with the view-to-world
 * transform. select must come before dragTo, because it records the grabbed handle and the anchor
 * point that drags measure from; release clears both. Confirming, cancelling and deactivation
 * either go through CropActionValidator or write the confirmed viewport and angle back to the map.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.Optional;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.VBox;
import javafx.scene.transform.TransformChangedEvent;

public class CropController {
    /**
     * Divided by the number of animation steps in setTempRotate to get the delay between steps.
     */
    private static final int DISABLE_INTERVAL = 400;
    private static final int ANIMATION_ANGLE_STEP = -5;

    private final CropActionValidator cropActionValidator;
    private final MapPresentationModel mapPresentationModel;

    /**
     * Null whenever no handle is grabbed; dragTo and release do nothing then.
     */
    private CropHandleData selectedCorner;
    /**
     * The last pointer position seen. It is in the same coordinate space as the handle corners,
     * because isPointOnNode compares the two directly.
     */
    private Point<Double> selectionPoint;
    private WindowContext parent;
    private CropModel cropModel;
    private Map currentMap = NullMap.INSTANCE;
    /**
     * Holds the view-to-world x scale (mxx). It stays 0.0 until the first transform change, and a
     * zoom of 0.0 makes the hit radius zero.
     */
    private double currentZoom;
    private ReadOnlyBooleanWrapper isRotating = new ReadOnlyBooleanWrapper();

    public CropController(MapPresentationModel mapPresentationModel,
                          CropActionValidator cropActionValidator,
                          CommandHistory commandHistory) {
        mapPresentationModel.getActiveMapSelection()
                .addSelectionUpdateListener(() -> currentMap = mapPresentationModel.getMap());
        mapPresentationModel.getAwtMapTransform().getViewToWorldTransform()
                .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event ->
                        currentZoom = mapPresentationModel.getAwtMapTransform().getViewToWorldTransform().getMxx());
        this.mapPresentationModel = mapPresentationModel;
        this.cropActionValidator = cropActionValidator;
        cropModel = new CropModel(mapPresentationModel);
        // At this point currentMap is still NullMap.INSTANCE unless the selection listener has
        // already fired, so toolActivated reloads these values from the real map.
        saveInitialMapValues();
    }

    public void select(Point<Double> point) {
        // The first handle within the hit radius wins, so when handles overlap, the iteration
        // order of the handles map decides which one is grabbed.
        selectedCorner = cropModel.getHandles().values()
                .stream()
                .filter(data -> isPointOnNode(data, point)).findFirst().orElse(null);
        if (selectedCorner != null) {
            selectionPoint = new Point<>(point.getX(), point.getY());
        }
    }

    public void release(Point<Double> point) {
        if (selectedCorner == null) {
            return;
        }
        // Applies the movement since the last drag event so that the final pointer step is not
        // lost.
        dragTo(point);
        selectedCorner = null;
        selectionPoint = null;
    }

    public void dragTo(Point<Double> point) {
        if (selectedCorner != null) {
            // The offset is measured from the previous pointer position, so each call moves the
            // handle by an increment. Example: anchor (10,10), pointer (15,12) and corner (100,50)
            // give offset (5,2) and a target of (105,52). The anchor advances even when clamping
            // or the handle's own size check holds the corner back.
            Point2D offset = new Point2D(point.getX() - selectionPoint.getX(),
                    point.getY() - selectionPoint.getY());

            double newX = selectedCorner.getCornerXProperty().doubleValue() + offset.getX();
            double newY = selectedCorner.getCornerYProperty().doubleValue() + offset.getY();
            Point2D newPosition = sanitizePosition(new Point2D(newX, newY));
            selectedCorner.dragTo(newPosition);

            selectionPoint = point;
        }
    }

    public boolean nodeIsUnder(Point<Double> point) {
        return cropModel.getHandles().values()
                .stream().filter(data -> isPointOnNode(data, point)).findFirst().isPresent();
    }

    private boolean isPointOnNode(CropHandleData data, Point<Double> point) {
        // The grab radius is the wing width converted to world units. For example, a zoom of 2
        // gives 60.
        double radius = currentZoom * CropHandlePositioner.CORNER_WING_WIDTH;
        return new Point2D(data.getCornerXProperty().doubleValue(), data.getCornerYProperty().doubleValue())
                .distance(point.getX(), point.getY()) <= radius;
    }

    private Point2D sanitizePosition(Point2D point2D) {
        // Clamps into [0,width] x [0,height] of the current map. For example, (-4, 900) on an
        // 800x600 map becomes (0, 600).
        double x = Math.max(point2D.getX(), 0);
        double y = Math.max(point2D.getY(), 0);

        double finalX = Math.min(x, currentMap.getWidth());
        double finalY = Math.min(y, currentMap.getHeight());

        return new Point2D(finalX, finalY);
    }

    public CropHandleData getCropNodeDataFor(CropHandleName name) {
        return cropModel.getHandles().get(name);
    }

    public void reset() {
        // Works on a copy so that currentMap's own viewport stays unchanged. Only the crop model
        // is set to the full map extent.
        Map mapCopy = currentMap.copy();
        mapCopy.setViewport(0, 0, currentMap.getWidth(), currentMap.getHeight());
        cropModel.setViewportFrom(mapCopy, false);
        setTempRotate(0);
    }

    public void cancelCrop(Optional<Runnable> fun) {
        cropModel.cancelCurrentChanges();
        // Restores the angle the map had before editing, which discards any rotation previewed on
        // the temporary angle.
        mapPresentationModel.getAwtMapTransform().setTempAngle(currentMap.getAngle());
        fun.ifPresent(f -> f.run());
    }

    public void confirmCrop(Optional<Runnable> fun) {
        Rectangle2D viewportCandidate = cropModel.getViewportCandidate(false);
        // The validator receives this controller, the window context and the callback.
        cropActionValidator.cropIfAllowed(viewportCandidate, currentMap, this, parent, fun);
    }

    public void rotate() {
        // Each call aims 90 degrees below the current temporary angle, not below the last target.
        SwingUtilitiesSellenia.runInAwtThread(() ->
                setTempRotate(mapPresentationModel.getAwtMapTransform().getTempAngle() - 90));
    }

    public void toolActivated() {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            // Reloads the angle and viewport from whichever map is current at activation time. It
            // then marks that map's viewport as unconfirmed, which lets updateRotation run.
            saveInitialMapValues();
            currentMap.setViewportConfirmed(false);
        });
    }

    private void saveInitialMapValues() {
        mapPresentationModel.getAwtMapTransform().setTempAngle(currentMap.getAngle());
        cropModel.setViewportFrom(currentMap, true);
    }

    private void setTempRotate(double angle) {
        isRotating.set(true);
        double step = ANIMATION_ANGLE_STEP;
        // The quotient is the signed step count. From 0 to -90 it is (-90-5-0)/-5 = 19, and 400/19
        // rounds to 21. From -90 to 0 it is -17, and 400/-17 rounds to -24, which the sign flip
        // turns into 24.
        long delay = Math.round(DISABLE_INTERVAL / ((angle + step - mapPresentationModel.getAwtMapTransform().getTempAngle()) / step));
        if (delay < 0) {
            delay = delay * -1;
        }
        updateRotation(step, angle, delay);
    }

    private void updateRotation(double step, double angle, long delay) {
        // A confirmed viewport stops the animation at once, even mid-turn.
        if (mapPresentationModel.getMap().isViewportConfirmed()) {
            return;
        }
        double tempAngle = mapPresentationModel.getAwtMapTransform().getTempAngle();
        // Below -360 the angle is pinned to -360 and the animation ends.
        if (tempAngle < -360) {
            mapPresentationModel.getAwtMapTransform().setTempAngle(-360);
            isRotating.set(false);
        } else if (tempAngle != angle) {
            // The step is always negative, so a target above the current angle is reached by
            // wrapping. From -90 toward 0 the angle goes -95 and so on down to -355, where the
            // next step would reach -360, so the angle becomes 0. The loop ends only on an exact
            // match, which a target a multiple of 5 away from the start does reach.
            if (tempAngle + step > -360) {
                mapPresentationModel.getAwtMapTransform().setTempAngle(tempAngle + step);
                // Each step reschedules itself on the AWT scheduler until the target is hit.
                DefaultUiScheduler.getAwtInstance().schedule(() -> updateRotation(step, angle, delay), delay);
            } else {
                mapPresentationModel.getAwtMapTransform().setTempAngle(0);
                isRotating.set(false);
            }
        } else {
            isRotating.set(false);
        }
    }

    public void setConfirmedViewportToMap() {
        cropModel.confirmCurrentViewport(false);
        final Rectangle2D confirmedViewport = cropModel.getConfirmedViewport();
        // Passes the minimum and maximum corners, the same order reset uses with (0, 0, width,
        // height).
        currentMap.setViewport(
                confirmedViewport.getMinX(),
                confirmedViewport.getMinY(),
                confirmedViewport.getMaxX(),
                confirmedViewport.getMaxY()
        );

        currentMap.setAngle(cropModel.getConfirmedRotate());
        currentMap.setViewportConfirmed(true);
        // Also clears the flag for an animation that updateRotation stopped early because the
        // viewport was confirmed.
        isRotating.set(false);
    }

    public boolean allowsDeactivation() {
        // An unchanged viewport is committed without asking.
        if (!cropModel.isViewportChanged()) {
            SwingUtilitiesSellenia.runInAwtThread(() -> setConfirmedViewportToMap());
            return true;
        }

        // Only an explicit cancel returns false and keeps the tool active. APPLY crops, and any
        // other answer, including a dismissed dialog, discards the changes and commits the
        // original viewport.
        Optional<ButtonType> result = parent.showAlert(createAlert());
        if (result.isPresent() &&
                result.get().getButtonData().equals(ButtonBar.ButtonData.CANCEL_CLOSE)) {
            return false;
        }

        if (result.isPresent() && result.get().getButtonData().equals(ButtonBar.ButtonData.APPLY)) {
            SwingUtilitiesSellenia.runInAwtThread(() -> cropActionValidator.doCropAction(cropModel.getViewportCandidate(false), currentMap, this));
        } else {
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                cancelCrop(Optional.empty());
                setConfirmedViewportToMap();
            });

        }
        return true;
    }

    private Alert createAlert() {
        VBox root = new VBox();
        // The dialog body lists the objects that lie outside the candidate viewport.
        root = cropActionValidator.createAlertContent(cropActionValidator.listObjectsOutsideViewport(cropModel.getViewportCandidate(false), currentMap));

        // These ButtonData values are the ones allowsDeactivation matches on.
        return UIUtil.createAlertWithCustomButtonOrder(
                Alert.AlertType.WARNING,
                Optional.empty(),
                root,
                new ButtonType(Messages.getString("CancelAction.Name"), ButtonBar.ButtonData.CANCEL_CLOSE),
                new ButtonType(Messages.getString("CropTool.Discard"), ButtonBar.ButtonData.NO),
                new ButtonType(Messages.getString("DefaultScanChannelView.ApplyButtonText"), ButtonBar.ButtonData.APPLY)
        );
    }

    public void setParent(WindowContext parent) {
        this.parent = parent;
    }

    /**
     * True from the start of setTempRotate until the animation finishes, or until the viewport is
     * confirmed.
     */
    public ReadOnlyBooleanProperty isRotatingProperty() {
        return isRotating.getReadOnlyProperty();
    }
}
