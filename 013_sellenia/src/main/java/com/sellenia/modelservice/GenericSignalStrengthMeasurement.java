package com.sellenia.modelservice;

import java.util.Date;
import java.util.UUID;

/**
 * A received signal strength (dBm) of one signal source at one time of a survey track.
 */
public interface GenericSignalStrengthMeasurement {

    UUID getSurveyTrackId();

    Date getTimestamp();

    UUID getLogicalSignalSourceId();

    double getSignalStrength();
}
