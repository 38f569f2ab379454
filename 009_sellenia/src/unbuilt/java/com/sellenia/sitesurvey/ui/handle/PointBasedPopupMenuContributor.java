/*
 * Contract for adding menu items that depend on the pointer location, with a static helper that
 * appends an upper-cased entry styled as a menu header.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.List;

import javafx.scene.control.MenuItem;

public interface PointBasedPopupMenuContributor {
	public void contribute(JfxPopupMenuBuilder builder, Point<Double> pointerLocation);

	static void addHeaderMenuItem(List<MenuItem> items, String str) {
        // The text is upper-cased here, so callers pass it in normal case; a null str would throw
        // at this call.
        MenuItem jfxMenuItem = new MenuItem(str.toUpperCase());
        JavaFXStyle.replaceWithStyleClass(jfxMenuItem.getStyleClass(), "header-menu-item", "menu-item");
        items.add(jfxMenuItem);
	}
}
