/*
 * Holds one crop handle's position in map coordinates and the wing rectangles drawn for it, with
 * all handles sharing one name-to-handle map. Edge handles bind one coordinate to the midpoint of
 * two corners, so they move whenever those corners move. A drag sets this handle's movable axes
 * and pushes the same coordinate to its followers. It then reverts everything if the rectangle
 * from TOP_LEFT to BOTTOM_RIGHT becomes too small or inverted. Position changes and wing rebuilds
 * notify update listeners; wings follow zoom only between bindToViewTransform and
 * unbundFromViewTransform.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.transform.Transform;
import javafx.scene.transform.TransformChangedEvent;

public class CropHandleData {
    private final ReadOnlyDoubleWrapper cornerX = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper cornerY = new ReadOnlyDoubleWrapper();
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final CropHandleName name;
    /**
     * Shared by all handles. The corners referenced by bindPositionToCenter must already be in it
     * when an edge handle is built, and TOP_LEFT and BOTTOM_RIGHT must be present before any drag.
     */
    private final Map<CropHandleName, CropHandleData> cornersByName;
    private final Transform viewToWorld;

    private final boolean isMovableByXAxis;
    private final boolean isMovableByYAxis;
    private final EventHandler<TransformChangedEvent> transformChangedHandler;
    private Optional<Rectangle2D> xAxisWing = Optional.empty();
    private Optional<Rectangle2D> yAxisWing = Optional.empty();
    /**
     * Other handles whose X or Y coordinate is set to this handle's new value during dragTo.
     */
    private final List<AxisFollower> followers = new ArrayList<>();

    public CropHandleData(CropHandleName name, Map<CropHandleName, CropHandleData> corners, Transform viewToWorld,
                          double cornerX, double cornerY, List<Axis> moveAxes, AxisFollower... followers) {
        this.name = name;
        this.cornersByName = corners;
        this.viewToWorld = viewToWorld;

        for (AxisFollower follower : followers) {
            this.followers.add(follower);
        }

        isMovableByXAxis = moveAxes.contains(Axis.X);
        isMovableByYAxis = moveAxes.contains(Axis.Y);

        // Listeners are added before the initial values are set, so construction already builds
        // the wings and notifies.
        this.cornerX.addListener((observable, oldValue, newValue) -> {
            createWings();
            updateSupport.stateUpdated();
        });

        this.cornerY.addListener((observable, oldValue, newValue) -> {
            createWings();
            updateSupport.stateUpdated();
        });

        this.cornerX.set(cornerX);
        this.cornerY.set(cornerY);
        // After this binding, an edge handle's bound coordinate can no longer be set, so its
        // moveAxes and any follower pointing at it must not name that axis.
        bindPositionToCenter();
        transformChangedHandler = event -> {
            createWings();
        };
    }

    public void bindToViewTransform() {
        // Wings follow zoom changes only while this filter is registered; unbundFromViewTransform
        // removes it.
        viewToWorld.addEventFilter(TransformChangedEvent.TRANSFORM_CHANGED, transformChangedHandler);
    }

    public void unbundFromViewTransform() {
        viewToWorld.removeEventFilter(TransformChangedEvent.TRANSFORM_CHANGED, transformChangedHandler);
    }

    private void bindPositionToCenter() {
        switch (name) {
            case TOP -> cornerX.bind(xCenterOfNodes(CropHandleName.TOP_LEFT, CropHandleName.TOP_RIGHT));
            case BOTTOM -> cornerX.bind(xCenterOfNodes(CropHandleName.BOTTOM_LEFT, CropHandleName.BOTTOM_RIGHT));
            case RIGHT -> cornerY.bind(yCenterOfNodes(CropHandleName.TOP_RIGHT, CropHandleName.BOTTOM_RIGHT));
            case LEFT -> cornerY.bind(yCenterOfNodes(CropHandleName.TOP_LEFT, CropHandleName.BOTTOM_LEFT));
        }
    }

    /**
     * Axes are crossed: a handle that moves vertically gets a wing long along X, scaled by Mxx,
     * and one that moves horizontally gets a wing long along Y, scaled by Myy; a corner movable
     * both ways gets both.
     */
    private void createWings() {
        if (isMovableByYAxis)
            xAxisWing = Optional.of(CropHandlePositioner.createHandleDimensions(name, cornerX.doubleValue(),
                cornerY.doubleValue(), viewToWorld.getMxx(), Axis.X));
        if (isMovableByXAxis)
            yAxisWing = Optional.of(CropHandlePositioner.createHandleDimensions(name, cornerX.doubleValue(),
                cornerY.doubleValue(), viewToWorld.getMyy(), Axis.Y));
        updateSupport.stateUpdated();
    }

    /**
     * Sets only the movable axes, without touching followers or checking the size limits that
     * dragTo enforces.
     */
    public void updatePosition(Point2D positionInMap) {
        if (isMovableByXAxis)
            cornerX.set(positionInMap.getX());
        if (isMovableByYAxis)
            cornerY.set(positionInMap.getY());
        createWings();
    }

    public void dragTo(Point2D positionInMap) {
        Point2D previous = new Point2D(cornerX.get(), cornerY.get());
        // Y is applied before X, and both go through the followers. The revert below sends the
        // previous coordinates through the same path, so the followers get them too.
        moveVertically(positionInMap.getY());
        moveHorizontally(positionInMap.getX());
        // Reverts both axes when the rectangle is below the minimum size or the corners have met or
        // crossed, so top-left stays above and left of bottom-right by at least that size.
        if (!doesNotIntersectWithFollowers(positionInMap) || isNegativeViewPort(positionInMap)) {
            moveVertically(previous.getY());
            moveHorizontally(previous.getX());
        }
        createWings();
    }

    /**
     * Live midpoint computed as (second name's Y minus first name's Y) / 2 plus first name's Y.
     * Example: corners at y 100 and 300 give 200, updated whenever either one moves.
     */
    private DoubleBinding yCenterOfNodes(CropHandleName forSecondLeftNodeName, CropHandleName forFirstRightNodeName) {
        return cornersByName.get(forFirstRightNodeName).getCornerYProperty()
            .subtract(cornersByName.get(forSecondLeftNodeName).getCornerYProperty()).divide(2)
            .add(cornersByName.get(forSecondLeftNodeName).getCornerYProperty());
    }

    /**
     * Same midpoint on X, used by TOP and BOTTOM.
     */
    private DoubleBinding xCenterOfNodes(CropHandleName forSecondLeftNodeName, CropHandleName forFirstRightNodeName) {
        return cornersByName.get(forFirstRightNodeName).getCornerXProperty()
            .subtract(cornersByName.get(forSecondLeftNodeName).getCornerXProperty()).divide(2)
            .add(cornersByName.get(forSecondLeftNodeName).getCornerXProperty());
    }

    /**
     * True when TOP_LEFT is not strictly left of and above BOTTOM_RIGHT on either axis, read from
     * the handles after the move.
     */
    private boolean isNegativeViewPort(Point2D positionInMap) {
        CropHandleData topLeft = cornersByName.get(CropHandleName.TOP_LEFT);
        CropHandleData bottomRight = cornersByName.get(CropHandleName.BOTTOM_RIGHT);

        return topLeft.getCornerXProperty().doubleValue() >= bottomRight.getCornerXProperty().doubleValue()
            || topLeft.getCornerYProperty().doubleValue() >= bottomRight.getCornerYProperty().doubleValue();
    }

    /**
     * Minimum size is CORNER_WING_WIDTH view units converted with Mxx for both width and height;
     * at Mxx 2 the rectangle must be at least 60 by 60 world units.
     */
    private boolean doesNotIntersectWithFollowers(Point2D positionInMap) {
        CropHandleData topLeft = cornersByName.get(CropHandleName.TOP_LEFT);

        CropHandleData bottomRight = cornersByName.get(CropHandleName.BOTTOM_RIGHT);

        return bottomRight.getCornerXProperty().doubleValue() - topLeft.getCornerXProperty().doubleValue() >=
            viewToWorld.getMxx() * CropHandlePositioner.CORNER_WING_WIDTH &&
            bottomRight.getCornerYProperty().doubleValue() - topLeft.getCornerYProperty().doubleValue() >=
                viewToWorld.getMxx() * CropHandlePositioner.CORNER_WING_WIDTH;
    }

    private void moveHorizontally(double newXinWorld) {
        if (isMovableByXAxis) {
            cornerX.set(newXinWorld);
        }
        // Followers are moved even when this handle cannot move along X itself. The explicit
        // createWings also covers a follower whose value did not change, since its listener does
        // not fire then.
        for (AxisFollower follower : followers) {
            if (follower.getAxis().equals(Axis.X)) {
                CropHandleData handleData = cornersByName.get(follower.getName());
                handleData.getCornerXProperty().set(newXinWorld);
                handleData.createWings();
            }
        }
    }

    private void moveVertically(double newYinWorld) {
        if (isMovableByYAxis) {
            cornerY.set(newYinWorld);
        }
        for (AxisFollower follower : followers) {
            if (follower.getAxis().equals(Axis.Y)) {
                CropHandleData handleData = cornersByName.get(follower.getName());
                handleData.getCornerYProperty().set(newYinWorld);
                handleData.createWings();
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
        updateSupport.addUpdateListener(updateListener);
    }

}
