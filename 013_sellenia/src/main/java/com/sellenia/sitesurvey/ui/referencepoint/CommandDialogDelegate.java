package com.sellenia.sitesurvey.ui.referencepoint;

/**
 * What a dialog view reports to its controller: the entry changed, OK or Cancel was chosen.
 */
public interface CommandDialogDelegate {

    void outputChanged();

    void ok();

    void cancel();
}
