package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.gps.GpsPoint;

/**
 * Gets the GPS point the user confirmed in the GPS point dialog.
 */
public interface GpsPointUpdateListener {

    void updated(GpsPoint gpsPoint);
}
