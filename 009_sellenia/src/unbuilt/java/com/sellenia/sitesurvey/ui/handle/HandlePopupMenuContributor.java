/*
 * Contract for adding handle-related items to a popup menu; the point-aware overload by default
 * ignores the pointer location and calls the two-argument form.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

public interface HandlePopupMenuContributor {
	void contribute(JfxPopupMenuBuilder builder, HandleSystem handleSystem);
	
	default void contribute(JfxPopupMenuBuilder builder, HandleSystem handleSystem, Point<Double> pointerLocation) {
		contribute(builder, handleSystem);
	}
}
