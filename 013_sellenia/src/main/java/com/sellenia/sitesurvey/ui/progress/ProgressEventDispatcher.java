package com.sellenia.sitesurvey.ui.progress;

/**
 * Handles the progress events taken from the progress event queue.
 */
public interface ProgressEventDispatcher {

    void dispatch(ProgressEvent event);
}
