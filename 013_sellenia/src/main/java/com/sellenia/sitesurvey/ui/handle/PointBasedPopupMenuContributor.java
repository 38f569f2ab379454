/*
 * Callback that adds popup menu entries for a point given in double coordinates.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

public interface PointBasedPopupMenuContributor {
    void contribute(JfxPopupMenuBuilder builder, Point<Double> point);
}
