package com.sellenia.sitesurvey.gps;

/**
 * Told, for each NMEA sentence carrying a mode indicator, whether it came from a simulator.
 */
public interface SimulatedGpsDetector {

    void gotRealNmeaSentence();

    void gotSimulatedNmeaSentence();
}
