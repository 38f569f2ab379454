/*
 * Shows the crop handles, the map border and a darkened area outside the crop rectangle on top of
 * the map. One HandleNode is made for each CropHandleName from the controller's data, and all of
 * them sit in a group that carries the world-to-view transform and the map rotation, so they are
 * laid out in map coordinates. The layer starts hidden; each visibility change flips it, binds or
 * unbinds the handle data from the view transform, restyles the parent pane and redraws. Map
 * changes and view transform changes trigger handle redraws, the latter only while the layer is
 * visible.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Dimension2D;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Transform;
import javafx.scene.transform.TransformChangedEvent;

public class CropLayer extends AbstractMapDependentPaneLayer {
	private static final String BACKGROUND_DARKEN_STYLE_CLASS = "background-darken";

	private static final String CROP_MODE_STYLESHEET = "com/sellenia/sitesurvey/ui/map/jfx/layers/crop/crop-mode.css";

	private final Transform worldToViewTransform;
	private final Group cornerNodegroup;
	private final Rectangle border;
	private final Group darkenWrapper;

	private final List<HandleNode> cornerNodes = new ArrayList<>();

	private final CropController cropController;

	private final Rotate rotation = new Rotate();

	public CropLayer(MapModel model, CropController cropController) {
		super(model, false);

		getPane().getStylesheets().add(CROP_MODE_STYLESHEET);

		// The pane's minimum size follows the view size; the listener rereads the property instead
		// of using newSize, which holds the same value.
		getPane().setMinSize(model.getMapTransformModel().getViewSize().get().getWidth(), model.getMapTransformModel().getViewSize().get().getHeight());
		model.getMapTransformModel().getViewSize().addListener((ChangeListener<Dimension2D>)
			((observable, oldSize, newSize) -> {
				getPane().setMinSize(model.getMapTransformModel().getViewSize().get().getWidth(), model.getMapTransformModel().getViewSize().get().getHeight());
			}));

		this.worldToViewTransform = model.getMapTransformModel().getWorldToViewTransform();
		this.cropController = cropController;
		// Redraws every handle on a map change even while the layer is hidden, unlike the
		// transform listener below.
		model.addMapChangedListener(() -> cornerNodes.forEach(node -> node.updatePosition()));
		for (CropHandleName name : CropHandlePositioner.CropHandleName.values()) {
			cornerNodes.add(new HandleNode(this, cropController.getCropNodeDataFor(name)));
		}
		border = new Rectangle(0, 0, model.getMapWidth(), model.getMapHeight());
		border.widthProperty().bind(model.mapWidthProperty());
		border.heightProperty().bind(model.mapHeightProperty());
		border.getStyleClass().add("map-image-border");

		darkenWrapper = new Group();
		// Child order sets the paint order: the darken shape first, the border over it, and the
		// handles on top.
		cornerNodegroup = new Group(darkenWrapper, border);
		cornerNodegroup.getChildren().addAll(cornerNodes);
		cornerNodegroup.getTransforms().addAll(worldToViewTransform, model.getMapRotate());
		getPane().getChildren().addAll(cornerNodegroup);
		// Runs before anything is shown, so every handle's data starts unbound from the view
		// transform.
		setVisible(false);

		getMapModel().getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> {
			updatePositions();
		});
	}

	private void setVisible(boolean visible) {
		getPane().setVisible(visible);
		if (visible) {
			// Because handles are bound only while shown, hidden handles do not follow view
			// transform changes.
			cornerNodes.forEach(node -> node.cropNodeData.bindToViewTransform());
		} else {
			cornerNodes.forEach(node -> node.cropNodeData.unbundFromViewTransform());
		}
	}

	private void updatePositions() {
		if (getPane().isVisible()) {
			cornerNodes.forEach(node -> node.updatePosition());
			updateDarken();
		}
	}

	// Darkens the whole viewport except the area between the top-left and bottom-right handles
	void updateDarken() {
		// The darken shape is the viewport rectangle minus a hole spanning the top-left and
		// bottom-right corners; corners (10,20) and (110,70) cut a 100 by 50 hole at (10,20). Each
		// call builds a new shape that replaces the old one.
		Rectangle viewport = new Rectangle(0, 0, getMapModel().viewportWidthProperty().doubleValue(), getMapModel().viewportHeightProperty().doubleValue());
		Rectangle hole = new Rectangle();
		CropHandleData topLeftData = this.cropController.getCropNodeDataFor(CropHandleName.TOP_LEFT);
		CropHandleData bottomRightData = this.cropController.getCropNodeDataFor(CropHandleName.BOTTOM_RIGHT);
		Point2D topLeft = new Point2D(topLeftData.getCornerXProperty().doubleValue(), topLeftData.getCornerYProperty().doubleValue());
		Point2D bottomRight = new Point2D(bottomRightData.getCornerXProperty().doubleValue(), bottomRightData.getCornerYProperty().doubleValue());
		hole.setX(topLeft.getX());
		hole.setY(topLeft.getY());
		hole.setWidth(bottomRight.getX() - topLeft.getX());
		hole.setHeight(bottomRight.getY() - topLeft.getY());
		Shape shape = Shape.subtract(viewport, hole);
		shape.getStyleClass().add("darken");
		darkenWrapper.getChildren().setAll(shape);
	}

	@Override
	public void layerVisibilityChanged() {
		// Flips the pane's current state instead of reading a requested visibility, so each call
		// must match a real change.
		setVisible(!getPane().isVisible());
		darkenParentIfNeeded();
		updatePositions();

	}

	private void darkenParentIfNeeded() {
		// Adds the crop stylesheet to the parent only once, so repeated toggles do not add
		// duplicates.
		if (!getPane().getParent().getStylesheets().contains(CROP_MODE_STYLESHEET)) {
			getPane().getParent().getStylesheets().add(CROP_MODE_STYLESHEET);
		}

		// The parent carries the background-darken class while the layer is shown and loses it
		// when the layer is hidden, through replaceStyleClass with its arguments swapped.
		if (getPane().isVisible()) {
			UIUtil.replaceStyleClass(getPane().getParent(), "", BACKGROUND_DARKEN_STYLE_CLASS);
		} else {
			UIUtil.replaceStyleClass(getPane().getParent(), BACKGROUND_DARKEN_STYLE_CLASS, "");
		}
	}
}
