/*
 * A label that carries one radio, the rectangle drawn behind it, and a white outline that shows
 * while the node is selected. The outline copies the background's position, size, corner arcs and
 * stroke width through bindings, so it follows any later change to the background. The
 * wide-channel flag and the index are plain fields that callers set and read.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.Radio;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeType;

public class RadioNode extends Label {

    private final Radio radio;
    private final Rectangle backgroundRect;
    /**
     * The outline's visibility is bound to this property, so change selection through setSelected;
     * setting the outline's visible property directly would fail because it is bound.
     */
    private final BooleanProperty isSelected = new SimpleBooleanProperty(false);
    private final Rectangle outlineRectangle;
    private boolean isWideChannel = false;
    private int index;

    public RadioNode(final Rectangle backgroundRect, final Radio radio, final int index) {
        this.backgroundRect = backgroundRect;
        this.radio = radio;
        outlineRectangle = new Rectangle();
        outlineRectangle.setFill(Color.TRANSPARENT);
        outlineRectangle.setStroke(Color.WHITE);
        outlineRectangle.xProperty().bind(backgroundRect.xProperty());
        outlineRectangle.yProperty().bind(backgroundRect.yProperty());
        outlineRectangle.heightProperty().bind(backgroundRect.heightProperty());
        outlineRectangle.widthProperty().bind(backgroundRect.widthProperty());
        outlineRectangle.arcWidthProperty().bind(backgroundRect.arcWidthProperty());
        outlineRectangle.arcHeightProperty().bind(backgroundRect.arcHeightProperty());
        outlineRectangle.strokeWidthProperty().bind(backgroundRect.strokeWidthProperty());
        // Drawing the stroke outside the bounds keeps the outline from covering the background it
        // frames.
        outlineRectangle.setStrokeType(StrokeType.OUTSIDE);
        outlineRectangle.setStrokeLineCap(StrokeLineCap.BUTT);
        outlineRectangle.visibleProperty().bind(isSelected);
        this.index = index;
    }

    public Radio getRadio() {
        return radio;
    }

    public Rectangle getBackgroundRect() {
        return backgroundRect;
    }

    public boolean isSelected() {
        return isSelected.get();
    }

    public void setSelected(boolean isSelected) {
        this.isSelected.set(isSelected);
    }

    /**
     * The outline is not a child of this label; the caller has to add it to a scene graph for it
     * to appear.
     */
    public Node getOutline() {
        return outlineRectangle;
    }

    public boolean isWideChannel() {
        return isWideChannel;
    }

    public void setIsWideChannel(boolean isWideChannel) {
        this.isWideChannel = isWideChannel;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
