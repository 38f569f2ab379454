/*
 * Holds one crop handle's position as two observable doubles, together with the wing rectangles
 * drawn around it. The wings are rebuilt whenever the position or the view-to-world transform
 * changes. All handles share one name-keyed map, so each handle can reach its peers. Edge handles
 * bind one coordinate to the midpoint of two corners, and a dragged handle carries its listed
 * followers along one axis. dragTo moves first, then checks the TOP_LEFT/BOTTOM_RIGHT rectangle
 * and rolls back when that rectangle is too small or inverted.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.transform.Transform;
import javafx.scene.transform.TransformChangedEvent;

public class CropHandleData {
    private final ReadOnlyDoubleWrapper cornerX = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper cornerY = new ReadOnlyDoubleWrapper();
    private final UpdateSupport updateSupport = new UpdateSupport();
    /**
     * Other handles, found by name, that take this handle's coordinate on one axis whenever it is
     * dragged.
     */
    private final List<AxisFollower> followers = new ArrayList<>();

    private final CropHandleName name;
    private final Map<CropHandleName, CropHandleData> cornersByName;
    private final boolean isMovableByXAxis;
    private final boolean isMovableByYAxis;
    private final Transform viewToWorld;

    private Optional<Rectangle2D> xAxisWing = Optional.empty();
    private Optional<Rectangle2D> yAxisWing = Optional.empty();


    public CropHandleData(CropHandleName name,
                          Map<CropHandleName, CropHandleData> cornersByName,
                          Transform viewToWorld,
                          double cornerX,
                          double cornerY,
                          List<Axis> movableAxis,
                          AxisFollower... followers) {
        this.name = name;
        this.cornersByName = cornersByName;
        this.viewToWorld = viewToWorld;
        for (AxisFollower follower : followers) {
            this.followers.add(follower);
        }
        isMovableByXAxis = movableAxis.contains(Axis.X);
        isMovableByYAxis = movableAxis.contains(Axis.Y);
        // Every set rebuilds the wings, which notifies listeners once, and then notifies them
        // again, so listeners see two updates per coordinate change.
        this.cornerX.addListener(((observable, oldValue, newValue) -> {
            createWings();
            updateSupport.stateUpdated();
        }));
        this.cornerY.addListener(((observable, oldValue, newValue) -> {
            createWings();
            updateSupport.stateUpdated();
        }));
        // The coordinates are set after the listeners are added, so the initial values already
        // produce wings.
        this.cornerX.set(cornerX);
        this.cornerY.set(cornerY);
        // An edge handle looks up corner entries in cornersByName, so the corners it reads must
        // already be in the map when it is constructed.
        bindPositionToCenter();
        createWings();
        // Rebuilding on each transform change keeps the wing size tied to the current zoom.
        viewToWorld.addEventFilter(TransformChangedEvent.TRANSFORM_CHANGED, event -> createWings());
    }


    private void bindPositionToCenter() {
        switch (name) {
            case TOP:
                cornerX.bind(xCenterOfNodes(CropHandleName.TOP_LEFT, CropHandleName.TOP_RIGHT));
                break;
            case BOTTOM:
                cornerX.bind(xCenterOfNodes(CropHandleName.BOTTOM_LEFT, CropHandleName.BOTTOM_RIGHT));
                break;
            case RIGHT:
                cornerY.bind(yCenterOfNodes(CropHandleName.TOP_RIGHT, CropHandleName.BOTTOM_RIGHT));
                break;
            case LEFT:
                cornerY.bind(yCenterOfNodes(CropHandleName.TOP_LEFT, CropHandleName.BOTTOM_LEFT));
                break;
            default:
        }
    }

    private void createWings() {
        // A handle that moves vertically gets a wing lying along the X axis, and the reverse is
        // also true.
        if (isMovableByYAxis) {
            xAxisWing = Optional.of(CropHandlePositioner.createHandleDimensions(name, cornerX.doubleValue(), cornerY.doubleValue(), viewToWorld.getMxx(), Axis.X));
        }
        if (isMovableByXAxis) {
            yAxisWing = Optional.of(CropHandlePositioner.createHandleDimensions(name, cornerX.doubleValue(), cornerY.doubleValue(), viewToWorld.getMyy(), Axis.Y));
        }
        updateSupport.stateUpdated();
    }

    public void updatePosition(Point2D newPosition) {
        // Unlike dragTo, this method moves neither the followers nor runs the size check.
        if (isMovableByXAxis) {
            cornerX.set(newPosition.getX());
        }
        if (isMovableByYAxis) {
            cornerY.set(newPosition.getY());
        }
        createWings();
    }

    /**
     * Moves first, then inspects the resulting TOP_LEFT/BOTTOM_RIGHT rectangle. If it is smaller
     * than the minimum size, empty or inverted, this handle and its followers return to the old
     * position.
     */
    public void dragTo(Point2D newPosition) {
        // Both checks read the current corner positions rather than the argument. Example at zoom
        // 1 with corners (100,100) and (200,200): dragging BOTTOM_RIGHT to (120,250) gives a width
        // of 20, which is below 30, so the handle returns to (200,200).
        Point2D oldPosition = new Point2D(cornerX.doubleValue(), cornerY.doubleValue());
        moveVertically(newPosition.getY());
        moveHorizontally(newPosition.getX());
        if (!doesNotIntersectWithFollowers(newPosition) || isNegativeViewPort(newPosition)) {
            moveVertically(oldPosition.getY());
            moveHorizontally(oldPosition.getX());
        }
        createWings();
    }

    private DoubleBinding yCenterOfNodes(CropHandleName first, CropHandleName second) {
        // Computes first + (second - first) / 2 as a live binding. For example, y values of 40 and
        // 100 give 70, and the result updates as either corner moves.
        return cornersByName.get(second).getCornerYProperty()
                .subtract(cornersByName.get(first).getCornerYProperty())
                .divide(2).add(cornersByName.get(first).getCornerYProperty());
    }

    private DoubleBinding xCenterOfNodes(CropHandleName first, CropHandleName second) {
        return cornersByName.get(second).getCornerXProperty()
                .subtract(cornersByName.get(first).getCornerXProperty())
                .divide(2).add(cornersByName.get(first).getCornerXProperty());
    }

    private boolean isNegativeViewPort(Point2D newPosition) {
        CropHandleData leftTopCorner = cornersByName.get(CropHandleName.TOP_LEFT);
        CropHandleData rightBottomCorner = cornersByName.get(CropHandleName.BOTTOM_RIGHT);
        if (leftTopCorner.getCornerXProperty().doubleValue() >= rightBottomCorner.getCornerXProperty().doubleValue()
                ||
                leftTopCorner.getCornerYProperty().doubleValue() >= rightBottomCorner.getCornerYProperty().doubleValue()) {
            return true;
        }
        return false;
    }

    private boolean doesNotIntersectWithFollowers(Point2D newPosition) {
        CropHandleData leftTopCorner = cornersByName.get(CropHandleName.TOP_LEFT);
        CropHandleData rightBottomCorner = cornersByName.get(CropHandleName.BOTTOM_RIGHT);
        // Both sides are checked against the wing width scaled by mxx; the height check uses mxx
        // as well.
        return rightBottomCorner.getCornerXProperty().doubleValue() - leftTopCorner.getCornerXProperty().doubleValue() >= CropHandlePositioner.CORNER_WING_WIDTH * viewToWorld.getMxx()
                &&
                rightBottomCorner.getCornerYProperty().doubleValue() - leftTopCorner.getCornerYProperty().doubleValue() >= CropHandlePositioner.CORNER_WING_WIDTH * viewToWorld.getMxx();
    }

    private void moveHorizontally(double x) {
        if (isMovableByXAxis) {
            cornerX.set(x);
        }
        // Followers receive the coordinate even when this handle's own axis is fixed.
        for (AxisFollower axisFollower : followers) {
            if (axisFollower.getAxis().equals(Axis.X)) {
                CropHandleData follower = cornersByName.get(axisFollower.getName());
                follower.getCornerXProperty().set(x);
                follower.createWings();
            }
        }
    }

    private void moveVertically(double y) {
        if (isMovableByYAxis) {
            cornerY.set(y);
        }
        for (AxisFollower axisFollower : followers) {
            if (axisFollower.getAxis().equals(Axis.Y)) {
                CropHandleData follower = cornersByName.get(axisFollower.getName());
                follower.getCornerYProperty().set(y);
                follower.createWings();
            }
        }

    }

    public DoubleProperty getCornerXProperty() {
        return cornerX;
    }

    public DoubleProperty getCornerYProperty() {
        return cornerY;
    }

    public Optional<Rectangle2D> getXAxisWing() {
        return xAxisWing;
    }

    public Optional<Rectangle2D> getYAxisWing() {
        return yAxisWing;
    }

    public void addUpdateListener(UpdateListener updateListener) {
        this.updateSupport.addUpdateListener(updateListener);
    }


}
