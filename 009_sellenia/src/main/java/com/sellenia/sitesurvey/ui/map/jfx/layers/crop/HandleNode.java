/*
 * Draws one crop handle as a group of rectangles made from its CropHandleData's wings, and redraws
 * whenever that data reports an update, also asking the layer to refresh its darkened area.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.shape.Rectangle;

class HandleNode extends Group {
	final CropHandleData cropNodeData;
	final CropLayer cropLayer;

	public HandleNode(CropLayer layer, CropHandleData cropNodeData) {
		super();
		this.cropLayer = layer;
		this.cropNodeData = cropNodeData;
		createNode();
		// The redraw and the darken refresh both go through JavaFXUtil.runLaterInJfxThread rather
		// than changing the scene inline in the listener.
		cropNodeData.addUpdateListener(() -> {
			updatePosition();
			JavaFXUtil.runLaterInJfxThread(() -> cropLayer.updateDarken());
		});
	}

	/**
	 * A handle may have an X wing, a Y wing, both or neither; setAll replaces the earlier
	 * rectangles so that redraws do not pile up.
	 */
	private void createNode() {
		List<Rectangle> wings = new ArrayList<>();
		cropNodeData.getXAxisWing().ifPresent(it -> {
			wings.add(createRectangle(it));
		});
		cropNodeData.getYAxisWing().ifPresent(it -> {
			wings.add(createRectangle(it));
		});
		getChildren().setAll(wings);
	}

	private Rectangle createRectangle(Rectangle2D wing) {
		Rectangle rectangle = new Rectangle();
		rectangle.setX(wing.getMinX());
		rectangle.setY(wing.getMinY());
		rectangle.setWidth(wing.getWidth());
		rectangle.setHeight(wing.getHeight());
		rectangle.getStyleClass().add("crop-node-fill");
		return rectangle;
	}

	public void updatePosition() {
		JavaFXUtil.runLaterInJfxThread(() -> {
			createNode();
		});
	}
}
