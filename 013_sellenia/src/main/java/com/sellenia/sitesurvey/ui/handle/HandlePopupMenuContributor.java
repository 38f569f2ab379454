package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

/**
 * Domain specific helper to render popup menus for desired Handle context.
 */
public interface HandlePopupMenuContributor {

    /**
     * Adds entries for the given handle system to the popup menu being built.
     *
     * @param builder A JFX based popup menu builder.
     * @param system  Target handle system.
     */
    void contribute(JfxPopupMenuBuilder builder, HandleSystem system);
}
