/*
 * Lays out the window's root stack: the darkening overlay and the content node fill the whole
 * pane, and each open popup is placed at the top-left corner of its own bounds.
 */
package com.sellenia.ui.dialog;

import javafx.geometry.HPos;
import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.layout.StackPane;

class RootPane extends StackPane {

    final DefaultWindow window;

    RootPane(DefaultWindow window) {
        this.window = window;
    }

    @Override
    protected void layoutChildren() {
        layoutInArea(window.darkenRect, 0, 0, getWidth(), getHeight(), 0, HPos.LEFT, VPos.TOP);
        if(window.content != null) {
            layoutInArea(window.content, 0, 0, getWidth(), getHeight(), 0, HPos.LEFT, VPos.TOP);
        }
        for(LightweightPopup popup : window.popups) {
            Rectangle2D b = popup.boundsProperty().get();
            double w = b.getWidth();
            // A popup bounds width or height of zero or less means "unsized", so the popup node's
            // preferred size is used instead.
            if(w <= 0) {
                w = popup.getNode().prefWidth(-1);
            }
            double h = b.getHeight();
            if(h <= 0) {
                h = popup.getNode().prefHeight(-1);
            }
            layoutInArea(popup.getNode(), b.getMinX(), b.getMinY(), w, h, 0, HPos.LEFT, VPos.TOP);
        }
    }

}
