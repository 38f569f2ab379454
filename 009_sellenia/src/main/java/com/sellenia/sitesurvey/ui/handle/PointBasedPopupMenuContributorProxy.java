/*
 * Forwards point-based menu contributions to a delegate that can be replaced at any time.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

public class PointBasedPopupMenuContributorProxy implements PointBasedPopupMenuContributor{

    /**
     * Starts as the do-nothing contributor, so contribute can be called before any setDelegate.
     */
    private PointBasedPopupMenuContributor delegate = NullPointBasedPopupMenuContributor.INSTANCE; 

    public void setDelegate(final PointBasedPopupMenuContributor delegate) {
        this.delegate = delegate;
    }

	@Override
	public void contribute(JfxPopupMenuBuilder builder, Point<Double> pointerLocation) {
		delegate.contribute(builder, pointerLocation);
	}   
}
