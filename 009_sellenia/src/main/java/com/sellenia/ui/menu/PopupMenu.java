package com.sellenia.ui.menu;

import com.sellenia.commons.geometry.Point;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

/**
 * Implementations add their entries to the given builder for the point where the menu was
 * requested.
 */
public interface PopupMenu {

    /**
     * Activates given PopupMenu in given point.
     * @param builder   JfxPopupMenuBuilder to build actual menu.
     * @param point     Point at which the menu is activated.
     */
    public void activate(JfxPopupMenuBuilder builder, Point<Double> point);

}
