package com.sellenia.survey.application.gps;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.gps.GpsPoint;
import com.sellenia.sitesurvey.gps.GpsObservation;

import java.util.Optional;

/**
 * The latest GPS observation of the program, with listeners told of each new one.
 */
public interface GpsService {

    GpsObservation getLatestGpsObservation();

    boolean hasLatestGpsObservation();

    void addUpdateListener(UpdateListener listener);

    /**
     * The GPS point of the latest observation, empty while there is none.
     */
    default Optional<GpsPoint> getGpsPoint() {
        return Optional.ofNullable(getLatestGpsObservation()).map(GpsObservation::getGpsPoint);
    }
}
