/*
 * Holds a popup's content node with its visibility, bounds and auto-close flag as observable
 * state. It draws nothing itself, so displaying, placing and dismissing the node is left to
 * whoever observes these properties.
 */
package com.sellenia.ui.dialog;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;

/**
 * The popup is simplified substitute for Popup
 *
 */
public class LightweightPopup
{
    private final Parent node;
    /**
     * Starts false; notifyVisible sets it true and hide sets it false, while outside code only
     * sees a read-only view.
     */
    private final ReadOnlyBooleanWrapper visible = new ReadOnlyBooleanWrapper(false);
    /**
     * Null until setBounds is called.
     */
    private final ReadOnlyObjectWrapper<Rectangle2D> bounds = new ReadOnlyObjectWrapper<>();
    /**
     * Defaults to true until setAutoClose changes it.
     */
    private final ReadOnlyBooleanWrapper autoClose = new ReadOnlyBooleanWrapper(true);

    public LightweightPopup(Parent node)
    {
        this.node = node;
    }

    public void setBounds(Rectangle2D bounds)
    {
        this.bounds.set(bounds);
    }

    public void notifyVisible()
    {
        visible.set(true);
    }

    public void hide()
    {
        visible.set(false);
    }

    public ReadOnlyBooleanProperty visibleProperty()
    {
        return visible.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<Rectangle2D> boundsProperty()
    {
        return bounds.getReadOnlyProperty();
    }

    public Rectangle2D getBounds()
    {
        return bounds.get();
    }

    public ReadOnlyBooleanProperty autoCloseProperty()
    {
        return autoClose.getReadOnlyProperty();
    }

    public boolean isAutoClose()
    {
        return autoClose.get();
    }

    public void setAutoClose(boolean autoClose)
    {
        this.autoClose.set(autoClose);
    }

    public Parent getNode()
    {
        return node;
    }
}
