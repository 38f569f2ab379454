/*
 * Holds a popup's state: the content node, its bounds, a visible flag and an auto-close flag, the
 * last three as wrappers exposed through read-only properties. It does no drawing or placement
 * itself; other code sets the bounds and toggles visibility, and listeners on the read-only
 * properties react to those changes.
 */
package com.sellenia.ui.dialog;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;

public class LightweightPopup {

    /**
     * Starts false; only notifyVisible and hide change it.
     */
    private final ReadOnlyBooleanWrapper visible = new ReadOnlyBooleanWrapper(false);
    /**
     * Has no initial value, so getBounds returns null until setBounds is called.
     */
    private final ReadOnlyObjectWrapper<Rectangle2D> bounds = new ReadOnlyObjectWrapper<>();
    /**
     * Defaults to true until setAutoClose changes it.
     */
    private final ReadOnlyBooleanWrapper autoClose = new ReadOnlyBooleanWrapper(true);

    private Parent node;

    public LightweightPopup(Parent node) {
        this.node = node;
    }

    public void setBounds(Rectangle2D newBounds) {
        bounds.set(newBounds);
    }

    /**
     * Marks the popup as visible once it has been shown.
     */
    public void notifyVisible() {
        visible.set(true);
    }

    public void hide() {
        visible.set(false);
    }

    public ReadOnlyBooleanProperty visibleProperty() {
        return visible.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<Rectangle2D> boundsProperty() {
        return bounds.getReadOnlyProperty();
    }

    public Rectangle2D getBounds() {
        return bounds.get();
    }

    public ReadOnlyBooleanProperty autoCloseProperty() {
        return autoClose.getReadOnlyProperty();
    }

    public boolean isAutoClose() {
        return autoClose.get();
    }

    /**
     * Sets whether the popup can be closed automatically.
     */
    public void setAutoClose(boolean flag) {
        autoClose.set(flag);
    }

    public Parent getNode() {
        return node;
    }

    public void setNode(Parent node) {
        this.node = node;
    }
}
