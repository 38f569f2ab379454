package com.sellenia.sitesurvey.ui.referencepoint;

/**
 * Told by a dialog when its output changes and when the user confirms or cancels it.
 */
public interface CommandDialogDelegate {

    void outputChanged();

    void ok();

    void cancel();
}
