/*
 * Makes several popup-menu contributors act as one. contribute passes the same menu builder and
 * handle system to each contributor in list order, so their entries are added to the one menu in
 * that order.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CompositeHandlePopupMenuContributor implements HandlePopupMenuContributor {

    private final List<HandlePopupMenuContributor> contributors;

    public CompositeHandlePopupMenuContributor(List<HandlePopupMenuContributor> contributors) {
        // This wraps the list rather than copying it, so later changes the caller makes to the
        // list are still seen here. The varargs constructor copies instead.
        this.contributors = Collections.unmodifiableList(contributors);
    }

    public CompositeHandlePopupMenuContributor(HandlePopupMenuContributor... contributors) {
        this.contributors = new ArrayList<>(Arrays.asList(contributors));
    }

    @Override
    public void contribute(JfxPopupMenuBuilder menuBuilder, HandleSystem handleSystem) {
        for (HandlePopupMenuContributor contributor : contributors) {
            contributor.contribute(menuBuilder, handleSystem);
        }
    }

}
