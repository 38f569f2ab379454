/*
 * Fans one popup-menu request out to several point-based contributors. Each is called in the order
 * given with the same builder and location, so their entries accumulate in one menu.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositePointBasedPopupMenuContributor implements PointBasedPopupMenuContributor {
    private List<PointBasedPopupMenuContributor> contributors;

    public CompositePointBasedPopupMenuContributor(final PointBasedPopupMenuContributor  ... contributors) {
        // The varargs array is copied into a new list, so later changes to the caller's array do
        // not affect it.
        this.contributors = new ArrayList<PointBasedPopupMenuContributor>(Arrays.asList(contributors));
    }

    @Override
    public void contribute(final JfxPopupMenuBuilder popupMenu, final Point<Double> location) {
        for (PointBasedPopupMenuContributor contributor : this.contributors) {
            contributor.contribute(popupMenu, location);
        }
    }
}
