package com.sellenia.ui.menu;

import com.sellenia.commons.geometry.Point;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

/**
 * Adds no items: activating it leaves the builder unchanged.
 */
public class NoOpPopupMenu implements PopupMenu {

    @Override
    public void activate(JfxPopupMenuBuilder builder, Point<Double> point) {
        // No operation here, we just don't give any menu items
    }

}
