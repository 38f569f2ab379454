package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.gps.GpsPoint;

/**
 * Shows the dialog in which the user enters a GPS coordinate; the listener gets it once the user
 * confirms.
 */
public interface GpsPointDialogFactory {

    void showGpsPointDialog(GpsPointUpdateListener updateListener);

    /**
     * The dialog starts with the given coordinate.
     */
    void showGpsPointDialog(GpsPointUpdateListener updateListener, GpsPoint initialGpsPoint);
}
