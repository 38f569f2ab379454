package com.sellenia.sitesurvey.ui.handle;

/**
 * Told when the handle selection has changed.
 */
public interface HandleSelectionListener {

    void selectionUpdated();
}
