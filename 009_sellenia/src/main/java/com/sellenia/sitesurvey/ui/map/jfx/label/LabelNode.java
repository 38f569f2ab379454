/*
 * Wraps a JavaFX Label that is placed on the map by a chain of transforms: an alignment shift, a
 * shared scale, the rotated world position and a last shift that keeps the label inside shared
 * bounds. The constructor binds the alignment shift to the label size, zoom level and offset.
 * updateFrom sets the text and the position, and revalidateBounds recomputes the clamping shift.
 * Equality uses only the label id.
 */
package com.sellenia.sitesurvey.ui.map.jfx.label;

import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;

public class LabelNode implements LayerObjectNode {

	public final static String LABEL_CSS_CLASS = "map-label";

	private final ID          id;
	private final Label       label;
	private final Translate alignmentTransform;
	private final Translate positionTransform;
	private final Transform rotateTransform;
	private final Translate toBoundsTransform;
	
	private final ObjectProperty<Rectangle2D> bounds;

	public LabelNode(LabelData labelData, Scale scale, DoubleProperty zoomLevel, Transform rotateTransform, 
			ObjectProperty<Rectangle2D> bounds) {

		this.id = labelData.getId();
		this.label = new Label();
		this.label.getStyleClass().add(LABEL_CSS_CLASS);
		this.label.setTextOverrun(OverrunStyle.ELLIPSIS);
		this.alignmentTransform = new Translate();
		this.positionTransform = new Translate();
		this.toBoundsTransform = new Translate();
		// JavaFX applies the last transform in this list first, so a point is aligned, scaled,
		// positioned and then clamped; revalidateBounds relies on toBoundsTransform being at index
		// 0.
		this.label.getTransforms().addAll(this.toBoundsTransform, this.positionTransform, scale, this.alignmentTransform);
		this.rotateTransform = rotateTransform;
		this.bounds = bounds;
		
		// The clamp depends on the rendered width and height, which change with text and layout,
		// so it is redone on every change.
		this.label.widthProperty().addListener((value, oldValue, newValue) -> {
			// Keep label inside bounds
			revalidateBounds();
		});


		this.label.heightProperty().addListener((value, oldValue, newValue) -> {
			// Keep label inside bounds
			revalidateBounds();
		});
		
		// Example for BOTTOM_CENTER: width 40, offset 2 and zoom 1.5 give a shift of (-20, 3),
		// which centres the label horizontally on its point.
		if (labelData.getAlignment() == Pos.BOTTOM_CENTER) {
			
			this.alignmentTransform.xProperty().bind(this.label.widthProperty().divide(2).negate());
			this.alignmentTransform.yProperty().bind(zoomLevel.multiply(labelData.getOffset()));
			
		} else
		
		if (labelData.getAlignment() == Pos.TOP_CENTER) {
			
			this.alignmentTransform.xProperty().bind(this.label.widthProperty().divide(2).negate());
			// Shifts up by the full height plus the scaled offset, so the bottom edge sits that
			// offset above the anchor.
			this.alignmentTransform.yProperty().bind(this.label.heightProperty().add(zoomLevel.multiply(labelData.getOffset())).negate());
			
		} else
		
		if (labelData.getAlignment() == Pos.CENTER_RIGHT) {
			
			this.alignmentTransform.xProperty().bind(zoomLevel.multiply(labelData.getOffset()));
			this.alignmentTransform.yProperty().bind(this.label.heightProperty().divide(2).negate());

		} else
		
		if (labelData.getAlignment() == Pos.CENTER_LEFT) {
			
			// Shifts left by the full width plus the scaled offset, so the right edge ends that
			// offset left of the anchor.
			this.alignmentTransform.xProperty().bind(this.label.widthProperty().add(zoomLevel.multiply(labelData.getOffset())).negate());
			this.alignmentTransform.yProperty().bind(this.label.heightProperty().divide(2).negate());

		} else
		
		if (labelData.getAlignment() == Pos.CENTER) {

			this.alignmentTransform.xProperty().bind(this.label.widthProperty().divide(2).negate());
			this.alignmentTransform.yProperty().bind(this.label.heightProperty().divide(2).negate());			

		} else {
		
			throw new RuntimeException("Alignment option not yet implemented");
		}		
	}

	public void updateFrom(LabelData labelData) {

		// Absent text clears the label instead of keeping the previous text.
		if (labelData.getText().isPresent()) {
			
			this.label.setText(labelData.getText().get());
			
		} else {
			
			this.label.setText("");
		}

		// The world position goes through the map rotation, so positionTransform holds rotated
		// coordinates.
		Point2D rotated = this.rotateTransform.transform(labelData.getX(), labelData.getY());
		this.positionTransform.setX(rotated.getX());
		this.positionTransform.setY(rotated.getY());

		revalidateBounds();
	}
	
	public void revalidateBounds() {
		
		// No clamping until bounds are provided; any previous shift is kept.
		if(bounds.get() == null) {
			// Do not revalidate yet
			return;
		}
		
		// The label's own corners, pushed through every transform except the clamp, give its
		// extent without the current correction.
		Point2D topLeft = new Point2D(0.0, 0.0);
		Point2D bottomright = new Point2D(label.getWidth(), label.getHeight());
		
		// Apply all transforms except the bounds correction at index 0
		for (int i = this.label.getTransforms().size() - 1; i >= 1; --i) {
			
			Transform transform = this.label.getTransforms().get(i);
			topLeft = transform.transform(topLeft);
			bottomright = transform.transform(bottomright);
		}

		// Shift label back inside bounds if needed.
		if(topLeft.getX() < bounds.get().getMinX()) {
			
			// Example: bounds minX 0 and a top-left x of -5 give a shift of +5. The left edge is
			// tested first, so a label wider than the bounds is aligned to the left edge.
			toBoundsTransform.setX(bounds.get().getMinX()-topLeft.getX());
		} else
		
		if(bottomright.getX() > bounds.get().getMaxX()) {
			
			toBoundsTransform.setX(bounds.get().getMaxX()-bottomright.getX());
		} else {
			
			toBoundsTransform.setX(0.0);
		}
		
		// The same rule applies vertically, and when the label is taller than the bounds the top
		// edge wins.
		if(topLeft.getY() < bounds.get().getMinY()) {
			
			toBoundsTransform.setY(bounds.get().getMinY()-topLeft.getY());
		} else
		
		if(bottomright.getY() > bounds.get().getMaxY()) {
			
			toBoundsTransform.setY(bounds.get().getMaxY()-bottomright.getY());
		} else {
			
			toBoundsTransform.setY(0.0);
		}
	}

	@Override
	public Node getNode() {

		return this.label;
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LabelNode other = (LabelNode) obj;

		if (this.id == null) {
			if (other.id != null)
				return false;
		} else if (!this.id.equals(other.id))
			return false;

		return true;
	}
}
