package com.sellenia.sitesurvey.ui.handle;

/**
 * Told when the handles of a handle source have changed.
 */
public interface HandleSourceListener {

    void handlesUpdated();
}
