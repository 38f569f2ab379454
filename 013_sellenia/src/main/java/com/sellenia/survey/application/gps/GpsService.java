package com.sellenia.survey.application.gps;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.gps.GpsObservation;

/**
 * The latest GPS observation of the program, with listeners told of each new one.
 */
public interface GpsService {

    GpsObservation getLatestGpsObservation();

    boolean hasLatestGpsObservation();

    void addUpdateListener(UpdateListener listener);
}
