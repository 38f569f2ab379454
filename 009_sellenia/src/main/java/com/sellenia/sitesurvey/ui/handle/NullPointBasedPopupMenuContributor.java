/*
 * Point-based popup menu contributor that adds nothing; its shared INSTANCE is the starting
 * delegate of PointBasedPopupMenuContributorProxy.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

public class NullPointBasedPopupMenuContributor implements PointBasedPopupMenuContributor {

    public static final PointBasedPopupMenuContributor INSTANCE = new NullPointBasedPopupMenuContributor();

	@Override
	public void contribute(JfxPopupMenuBuilder builder, Point<Double> pointerLocation) {
	}
    
}
