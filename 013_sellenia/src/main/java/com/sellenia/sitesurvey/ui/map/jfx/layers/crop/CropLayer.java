/*
 * Draws the crop overlay on the map: one handle node per crop handle name, a border rectangle that
 * follows the map size, and a darkened shape covering the viewport outside the crop rectangle. All
 * of these sit in one group that carries the world-to-view transform and the map rotation, so
 * their coordinates are map coordinates. Handle shapes are rebuilt on the JavaFX thread when the
 * map changes, when the world-to-view transform changes, or when a handle's data reports an
 * update. Transform changes and handle updates also recompute the darkened shape. The pane starts
 * hidden, and each visibility change flips it and toggles a darkening style class on the pane's
 * parent.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Transform;
import javafx.scene.transform.TransformChangedEvent;

public class CropLayer extends AbstractMapDependentPaneLayer {

    /**
     * Put on the parent while the pane is shown and taken off while it is hidden; see
     * darkenParentIfNeeded.
     */
    private static final String BACKGROUND_DARKEN_STYLE_CLASS = "background-darken";
    private static final String CROP_MODE_STYLESHEET =
            "com/sellenia/sitesurvey/ui/map/jfx/layers/crop/crop-mode.css";
    /**
     * Holds one entry per CropHandleName value, in enum order, filled once in the constructor.
     */
    private final List<HandleNode> cornerNodes = new ArrayList<>();
    private final Transform worldToViewTransform;
    private final Group cornerNodegroup;
    private final Rectangle border;
    /**
     * Holds at most one child, the shape most recently built by updateDarken.
     */
    private final Group darkenWrapper;
    private final CropController cropController;
    private final Rotate rotation;

    public CropLayer(MapModel model,
            CropController cropcontroller) {
        super(model, false);

        this.rotation = new Rotate();
        getPane().getStylesheets().add(CROP_MODE_STYLESHEET);
        // Keeps the pane at least as large as the view, and the listener below keeps this true
        // when the view is resized.
        getPane().setMinSize(model.getMapTransformModel().getViewSize().get().getWidth(),
                model.getMapTransformModel().getViewSize().get().getHeight());

        model.getMapTransformModel().getViewSize()
                .addListener((observable, oldValue, newValue) -> {
                    getPane().setMinSize(
                            model.getMapTransformModel().getViewSize().get().getWidth(),
                            model.getMapTransformModel().getViewSize().get().getHeight());
                });

        worldToViewTransform = model.getMapTransformModel().getWorldToViewTransform();
        cropController = cropcontroller;
        // A map change only reshapes the handles; the darkened area is left as it is until a
        // transform change or a handle update.
        model.addMapChangedListener(() -> cornerNodes.forEach(HandleNode::updatePosition));
        for (CropHandlePositioner.CropHandleName name : CropHandlePositioner.CropHandleName
                .values()) {
            cornerNodes.add(new HandleNode(cropcontroller.getCropNodeDataFor(name)));
        }
        // The width and height are bound, so the border keeps tracking the map size after
        // construction.
        border = new Rectangle(0, 0, model.getMapWidth(),
                model.getMapHeight());
        border.widthProperty().bind(model
                .mapWidthProperty());
        border.heightProperty()
                .bind(model.mapHeightProperty());
        border.getStyleClass().add("map-image-border");

        darkenWrapper = new Group();
        // Children paint in list order, so the darkened shape lies under the border, and the
        // handles added next lie on top of both.
        cornerNodegroup = new Group(darkenWrapper, border);
        cornerNodegroup.getChildren().addAll(cornerNodes);
        // JavaFX applies the last transform in the list to the children first, so the map rotation
        // acts in map coordinates before the world-to-view mapping.
        cornerNodegroup.getTransforms().addAll(worldToViewTransform, model.getMapRotate());
        getPane().getChildren().addAll(cornerNodegroup);
        // Stays hidden until the first layerVisibilityChanged flips it on.
        getPane().setVisible(false);

        getMapModel().getMapTransformModel().getWorldToViewTransform()
                .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED,
                        event -> updatePositions());
    }


    private void updatePositions() {
        // Both steps are posted to the JavaFX thread, whichever thread changed the transform.
        JavaFXUtil.runLaterInJfxThread(() -> {
            cornerNodes.forEach(HandleNode::updatePosition);
            updateDarken();
        });
    }


    /**
     * Subtracts the crop rectangle, spanned by the top-left and bottom-right handle corners, from
     * a rectangle of viewport size at the origin. Example: an 800 by 600 viewport with corners
     * (100, 50) and (500, 350) gives a 400 by 300 hole at (100, 50) in the darkened shape. Both
     * callers run it on the JavaFX thread.
     */
    void updateDarken() {

        Rectangle viewport = new Rectangle(0, 0,
                getMapModel().viewportWidthProperty().doubleValue(),
                getMapModel().viewportHeightProperty().doubleValue());
        Rectangle crop = new Rectangle();
        CropHandleData topLeftData =
                cropController.getCropNodeDataFor(CropHandlePositioner.CropHandleName.TOP_LEFT);
        CropHandleData bottomRightData = cropController
                .getCropNodeDataFor(CropHandlePositioner.CropHandleName.BOTTOM_RIGHT);

        Point2D topLeft =
                new Point2D(topLeftData.getCornerXProperty().doubleValue(),
                        topLeftData.getCornerYProperty()
                                .doubleValue());
        Point2D bottomRight = new Point2D(bottomRightData.getCornerXProperty().doubleValue(),
                bottomRightData.getCornerYProperty().doubleValue());
        crop.setX(topLeft.getX());
        crop.setY(topLeft.getY());
        crop.setWidth(bottomRight.getX() - topLeft.getX());
        crop.setHeight(bottomRight.getY() - topLeft.getY());
        // Shape.subtract returns a new shape each time, and setAll below swaps it in for the
        // previous one.
        Shape darken = Shape.subtract(viewport, crop);
        darken.getStyleClass().add("darken");
        darkenWrapper.getChildren().setAll(darken);
    }

    @Override
    public void layerVisibilityChanged() {
        // Flips the current state rather than reading it from anywhere, so each call must match
        // one real change of visibility.
        getPane().setVisible(!getPane().isVisible());
        darkenParentIfNeeded();

    }

    /**
     * Requires the pane to have a parent when visibility first changes. The stylesheet is added to
     * that parent only if it is not already there.
     */
    private void darkenParentIfNeeded() {
        if (!getPane().getParent().getStylesheets().contains(CROP_MODE_STYLESHEET)) {
            getPane().getParent().getStylesheets().add(CROP_MODE_STYLESHEET);
        }
        if (getPane().isVisible()) {
            UIUtil.replaceStyleClass(getPane().getParent(), "",
                    BACKGROUND_DARKEN_STYLE_CLASS);
        } else {
            UIUtil.replaceStyleClass(getPane().getParent(), BACKGROUND_DARKEN_STYLE_CLASS,
                    "");
        }
    }

    /**
     * Draws one handle as its optional x-axis and y-axis wing rectangles, taken from its
     * CropHandleData.
     */
    class HandleNode extends Group {

        private final CropHandleData cropNodeData;

        public HandleNode(CropHandleData cropNodeData) {
            super();
            this.cropNodeData = cropNodeData;
            createNode();
            // A data update rebuilds the wings and then recomputes the darkened area, and both run
            // on the JavaFX thread.
            cropNodeData.addUpdateListener(() -> {
                updatePosition();
                JavaFXUtil.runLaterInJfxThread(() -> CropLayer.this.updateDarken());
            });
        }

        private void createNode() {
            List<Rectangle> list = new ArrayList<>();
            // A wing that is absent is skipped, so a handle may hold one rectangle, two, or none.
            cropNodeData.getXAxisWing().ifPresent(r -> list.add(createRectangle(r)));
            cropNodeData.getYAxisWing().ifPresent(r -> list.add(createRectangle(r)));
            getChildren().setAll(list);
        }

        /**
         * Copies the bounds as given. The group's transforms place the rectangle on screen.
         */
        private Rectangle createRectangle(Rectangle2D rect) {
            Rectangle rectangle = new Rectangle();
            rectangle.setX(rect.getMinX());
            rectangle.setY(rect.getMinY());
            rectangle.setWidth(rect.getWidth());
            rectangle.setHeight(rect.getHeight());
            rectangle.getStyleClass().add("crop-node-fill");
            return rectangle;
        }

        /**
         * Rebuilds the rectangles instead of moving them, so the current wing bounds are read
         * again on every update.
         */
        public void updatePosition() {
            JavaFXUtil.runLaterInJfxThread(() -> {
                createNode();
            });
        }

    }


}
