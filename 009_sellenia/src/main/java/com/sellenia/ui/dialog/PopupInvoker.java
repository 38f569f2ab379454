package com.sellenia.ui.dialog;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.geometry.Rectangle2D;

/**
 * Used to track the location of the node on the screen
 * so that popup window can be shown relative to it.
 */
public interface PopupInvoker {

    WindowContext getParent();

    /**
     * Invoker bounds in scene coordinates, from which the controller places popups.
     */
    ReadOnlyObjectProperty<Rectangle2D> boundsProperty();
}
