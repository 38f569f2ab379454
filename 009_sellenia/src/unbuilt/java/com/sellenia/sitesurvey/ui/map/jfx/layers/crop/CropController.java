/*
 * Drives the interactive crop tool. Pointer presses, drags and releases move the handles held in a
 * CropModel, with positions clamped to the current map's bounds, and a stepped animation turns the
 * temporary view angle. Listeners keep track of the selected map and the current view-to-world x
 * scale, and that scale sets the size of the hit radius. Confirming hands the candidate viewport
 * to the CropActionValidator, cancelling rolls the model back, and deactivation can also write the
 * confirmed viewport and angle into the map. A press must go through select before dragTo or
 * release move anything, and setParent must be called before anything shows a dialog.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;

import java.util.Optional;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.VBox;
import javafx.scene.transform.TransformChangedEvent;

public class CropController {

    // rotation animation step in degrees and total animation duration in milliseconds
    private static final int ANIMATION_ANGLE_STEP = -5;
    private static final int DISABLE_INTERVAL = 400;
    private final CropActionValidator cropActionValidator;

    private final CropModel cropModel;
    /**
     * True from the start of an animated rotation until updateRotation stops or
     * setConfirmedViewportToMap clears it; exposed read-only through isRotatingProperty.
     */
    private final ReadOnlyBooleanWrapper isRotating = new ReadOnlyBooleanWrapper();
    /**
     * Handle grabbed by the last select; null while nothing is held, which makes dragTo and
     * release do nothing.
     */
    private CropHandleData selectedCorner;
    /**
     * Pointer position at the previous select or drag, used as the origin of the next movement
     * delta.
     */
    private Point<Double> selectionPoint;
    private final MapPresentationModel mapPresentationModel;
    /**
     * Starts as NullMap.INSTANCE and is replaced only by the selection listener, so anything run
     * before the first selection update works on that placeholder.
     */
    private Map currentMap = NullMap.INSTANCE;
    private WindowContext parent;
    /**
     * Horizontal view-to-world scale, refreshed on each transform change; it stays 0 until the
     * first TRANSFORM_CHANGED event arrives.
     */
    private double currentZoom;

    public CropController(MapPresentationModel mapPresentationModel, CropActionValidator cropActionValidator) {
        mapPresentationModel.getActiveMapSelection()
            .addSelectionUpdateListener(() -> {
                currentMap = mapPresentationModel.getMap();
            });
        mapPresentationModel.getAwtMapTransform().getViewToWorldTransform()
            .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> {
                currentZoom = mapPresentationModel.getAwtMapTransform().getViewToWorldTransform().getMxx();
            });

        this.mapPresentationModel = mapPresentationModel;
        this.cropActionValidator = cropActionValidator;
        this.cropModel = new CropModel(mapPresentationModel);
        // At this point currentMap holds whatever the listener has set, otherwise the NullMap
        // placeholder; toolActivated repeats this step when the tool is used.
        saveInitialMapValues();
    }

    public void select(Point<Double> selectionPoint) {
        // Takes the first handle, in the handle map's iteration order, whose centre lies within
        // the hit radius, so overlapping handles resolve to that first one.
        selectedCorner = cropModel.getHandles().values().stream()
            .filter(cropNodeData -> isPointOnNode(cropNodeData, selectionPoint))
            .findFirst().orElse(null);
        if (selectedCorner != null) {
            this.selectionPoint = new Point<>(selectionPoint.getX(), selectionPoint.getY());
        }
    }

    public void release(Point<Double> selectionPoint) {
        if (selectedCorner == null) {
            return;
        }
        // Applies the final pointer position before clearing the selection, so the movement since
        // the previous drag event is not lost.
        dragTo(selectionPoint);
        selectedCorner = null;
        this.selectionPoint = null;
    }

    public void dragTo(Point<Double> selectionPoint) {
        if (selectedCorner != null) {
            // Moves the handle by the pointer's delta since the last event rather than to the
            // pointer itself, keeping the offset between grab point and handle centre. Example:
            // origin (10,10), pointer (15,8), handle at (100,50) gives target (105,48) before
            // clamping.
            Point2D movement = new Point2D(selectionPoint.getX() - this.selectionPoint.getX(),
                selectionPoint.getY() - this.selectionPoint.getY());
            double x = selectedCorner.getCornerXProperty().get() + movement.getX();
            double y = selectedCorner.getCornerYProperty().get() + movement.getY();
            Point2D newPosition = sanitizePosition(new Point2D(x, y));
            selectedCorner.dragTo(newPosition);
            // The raw pointer position is kept even when the target was clamped or the handle
            // refused the move, so the next delta is measured from where the pointer is.
            this.selectionPoint = selectionPoint;
        }
    }

    public boolean nodeIsUnder(Point<Double> point) {
        return cropModel.getHandles().values().stream()
            .anyMatch(cropNodeData -> isPointOnNode(cropNodeData, point));
    }


    private boolean isPointOnNode(CropHandleData cropNodeData, Point<Double> point) {
        // Hit radius is 30 view units converted to world units; at a scale of 2 world units per
        // view unit, a point up to 60 units from the handle centre counts as a hit.
        double mainHandleActiveRadius = currentZoom * CropHandlePositioner.CORNER_WING_WIDTH;
        return new Point2D(cropNodeData.getCornerXProperty().get(), cropNodeData.getCornerYProperty().get())
            .distance(point.getX(), point.getY()) <= mainHandleActiveRadius;
    }

    /**
     * Clamps each coordinate to the map's extent independently: on a 400 by 300 map, (-3, 500)
     * becomes (0, 300).
     */
    private Point2D sanitizePosition(Point2D newPosition) {
        double maxX = Math.max(newPosition.getX(), 0);
        double maxY = Math.max(newPosition.getY(), 0);
        double minX = Math.min(maxX, currentMap.getWidth());
        double minY = Math.min(maxY, currentMap.getHeight());

        return new Point2D(minX, minY);
    }

    public CropHandleData getCropNodeDataFor(CropHandleName name) {
        return cropModel.getHandles().get(name);
    }

    public void reset() {
        // A full-extent viewport from (0,0) to the map's width and height is set on a copy and
        // loaded into the crop model, then the view animates back to angle 0.
        Map map = currentMap.copy();
        map.setViewport(0,0, currentMap.getWidth(), currentMap.getHeight());
        cropModel.setViewportFrom(map,false);
        setTempRotate(0);
    }

    public void cancelCrop(Optional<Runnable> runAfterCancel) {
        cropModel.cancelCurrentChanges();
        // Restores the stored map angle directly, without the stepped animation.
        mapPresentationModel.getAwtMapTransform().setTempAngle(currentMap.getAngle());
        runAfterCancel.ifPresent(Runnable::run);
    }

    public void confirmCrop(Optional<Runnable> runAfterCropIfAccepted) {
        Rectangle2D viewportCandidate = cropModel.getViewportCandidate(false);
        // parent must already be set through setParent, since it is handed to the validator
        // together with this controller.
        cropActionValidator.cropIfAllowed(viewportCandidate, currentMap, this, parent, runAfterCropIfAccepted);
    }

    public void rotate() {
        // Targets 90 degrees below the current temporary angle; the animation then walks there in
        // -5 degree steps.
        setTempRotate(mapPresentationModel.getAwtMapTransform().getTempAngle() - 90);
    }

    public void toolActivated() {
        saveInitialMapValues();
        // updateRotation returns at once while the presentation model's map reports a confirmed
        // viewport, and this clears that flag on currentMap.
        currentMap.setViewportConfirmed(false);
    }

    private void saveInitialMapValues() {
        mapPresentationModel.getAwtMapTransform().setTempAngle(currentMap.getAngle());
        cropModel.setViewportFrom(currentMap, true);
    }


    private void setTempRotate(double toAngle) {
        isRotating.set(true);
        double rotateStep = ANIMATION_ANGLE_STEP;
        // Spreads DISABLE_INTERVAL over the number of steps. Example: from 0 to -90 the divisor is
        // (-90 - 5 - 0) / -5 = 19, so each step waits round(400 / 19) = 21 ms; the sign flip below
        // covers turns toward a higher angle.
        long executionInterval = Math.round(DISABLE_INTERVAL / ((toAngle + rotateStep - mapPresentationModel.getAwtMapTransform().getTempAngle()) / rotateStep));
        if (executionInterval < 0) {
            executionInterval = executionInterval * -1;
        }

        updateRotation(rotateStep, toAngle, executionInterval);
    }

    private void updateRotation(double rotateStep, double toAngle, long executionInterval) {

        // Stops once the viewport is confirmed; setConfirmedViewportToMap clears isRotating
        // itself.
        if (mapPresentationModel.getMap().isViewportConfirmed()) {
            return;
        }
        double tempAngle = mapPresentationModel.getAwtMapTransform().getTempAngle();
        double animatedRotateAngle = tempAngle;
        if (animatedRotateAngle < -360) {
            mapPresentationModel.getAwtMapTransform().setTempAngle(-360);
            isRotating.set(false);
            return;
        }

        // Exact comparison ends the animation; the target is reached when its distance is a
        // multiple of the 5 degree step, as with the 90 degree turns here.
        if (animatedRotateAngle == toAngle) {
            isRotating.set(false);
            return;
        }

        // Each tick moves 5 degrees further down and reschedules itself; once that would reach
        // -360 the angle snaps to 0 instead. This is how a reset from -90 ends: -355 is the last
        // step, then 0.
        if (animatedRotateAngle + rotateStep > -360) {
            mapPresentationModel.getAwtMapTransform().setTempAngle(animatedRotateAngle + rotateStep);
            DefaultUiScheduler.getAwtInstance().schedule(() -> updateRotation(rotateStep, toAngle, executionInterval),
                executionInterval);
        } else {
            mapPresentationModel.getAwtMapTransform().setTempAngle(0);
            isRotating.set(false);
        }
    }

    public void setConfirmedViewportToMap() {
        cropModel.confirmCurrentViewport(false);
        Rectangle2D confirmed = cropModel.getConfirmedViewport();
        // Third and fourth arguments are the far corner coordinates, matching reset, which passes
        // the map's width and height with an origin of (0,0).
        currentMap.setViewport( confirmed.getMinX(), confirmed.getMinY(), confirmed.getMaxX(), confirmed.getMaxY());
        currentMap.setAngle(cropModel.getConfirmedRotate());
        currentMap.setViewportConfirmed(true);
        isRotating.set(false);
    }

    public boolean allowsDeactivation() {
        // With no pending changes, the current viewport is written to the map and the tool can
        // close without asking.
        if (!cropModel.isViewportChanged()) {
            setConfirmedViewportToMap();
            return true;
        }
        Optional<ButtonType> buttonType = parent.showAlert(createAlert());
        // CANCEL_CLOSE keeps the tool active and APPLY crops. The discard button, or a dialog
        // closed without a choice, rolls back and confirms the restored viewport.
        if (buttonType.isPresent() && buttonType.get().getButtonData().equals(ButtonData.CANCEL_CLOSE)) {
            return false;
        }

        if (buttonType.isPresent() && buttonType.get().getButtonData().equals(ButtonData.APPLY)) {
            cropActionValidator.doCropAction(cropModel.getViewportCandidate(false), currentMap,this);
        } else {
            cancelCrop(Optional.empty());
            setConfirmedViewportToMap();
        }
        return true;
    }

    private Alert createAlert() {
        VBox alertContent = new VBox();
        var objectsToRemove = cropActionValidator.listObjectsOutsideViewport(cropModel.getViewportCandidate(false), currentMap );

        alertContent = cropActionValidator.createAlertContent(objectsToRemove);
        // The button data here must match the values allowsDeactivation tests: CANCEL_CLOSE, NO
        // and APPLY.
        return AlertUtil.createAlertWithCustomButtonOrder(
            AlertType.WARNING,
            Optional.empty(),
            alertContent,
            new ButtonType(Messages.getString("CancelAction.Name"), ButtonData.CANCEL_CLOSE),
            new ButtonType(Messages.getString("CropTool.Discard"), ButtonData.NO),
            new ButtonType(Messages.getString("DefaultScanChannelView.ApplyButtonText"), ButtonData.APPLY));
    }

    public void setParent(WindowContext parent) {
        this.parent = parent;
    }

    public ReadOnlyBooleanProperty isRotatingProperty() {
        return isRotating.getReadOnlyProperty();
    }
}
