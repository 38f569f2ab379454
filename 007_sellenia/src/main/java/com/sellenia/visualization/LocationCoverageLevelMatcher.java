package com.sellenia.visualization;

/**
 * Collects the access points heard at a location and tells whether they reach one coverage level.
 */
public interface LocationCoverageLevelMatcher {

    /**
     * Adds a heard access point and its radio.
     */
    void add(int accessPointId, int radioId);

    boolean matches();
}
