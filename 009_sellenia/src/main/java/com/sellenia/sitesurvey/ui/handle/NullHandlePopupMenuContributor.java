/*
 * Popup menu contributor that adds nothing to the builder; the private constructor leaves INSTANCE
 * as its only object, and the handle menu proxy starts with it as delegate.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

public class NullHandlePopupMenuContributor implements HandlePopupMenuContributor {
    public static final HandlePopupMenuContributor INSTANCE = new NullHandlePopupMenuContributor();
    
    private NullHandlePopupMenuContributor() {
    }

    @Override
    public void contribute(final JfxPopupMenuBuilder builder, final HandleSystem handleSystem) {
    }
}
