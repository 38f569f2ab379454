package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.gps.GpsPoint;

/**
 * Told the GPS coordinate the user entered.
 */
public interface GpsPointUpdateListener {

    void updated(GpsPoint gpsPoint);
}
