package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.gps.GpsPoint;

/**
 * Shows the dialog in which the user enters a GPS point; the listener gets the point on OK.
 */
public interface GpsPointDialogFactory {

    void showGpsPointDialog(GpsPointUpdateListener updateListener);

    void showGpsPointDialog(GpsPointUpdateListener updateListener, GpsPoint initialGpsPoint);
}
