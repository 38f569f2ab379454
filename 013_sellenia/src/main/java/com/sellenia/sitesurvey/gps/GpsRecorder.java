package com.sellenia.sitesurvey.gps;

/**
 * Reads the next chunk of raw GPS data into the buffer and returns how many bytes it wrote.
 */
public interface GpsRecorder {

    int scan(byte[] buffer);
}
