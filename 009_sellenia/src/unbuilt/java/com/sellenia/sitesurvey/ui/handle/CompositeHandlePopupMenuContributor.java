/*
 * Calls each contributor in list order with the same menu builder and handle system, so all their
 * entries go into one popup.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.Collections;
import java.util.List;

public class CompositeHandlePopupMenuContributor implements HandlePopupMenuContributor {
    private final List<HandlePopupMenuContributor> contributors;

    public CompositeHandlePopupMenuContributor(final List<HandlePopupMenuContributor> contributors) {
        // Wraps the given list as read-only without copying it, so later changes the caller makes
        // to that list still show through.
        this.contributors = Collections.unmodifiableList(contributors);
    }

    @Override
    public void contribute(final JfxPopupMenuBuilder popupMenu, final HandleSystem handleSystem) {
        for (HandlePopupMenuContributor contributor : this.contributors) {
            contributor.contribute(popupMenu, handleSystem);
        }
    }
}
