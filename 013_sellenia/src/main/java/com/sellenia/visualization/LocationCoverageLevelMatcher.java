package com.sellenia.visualization;

/**
 * Collects the access points heard at a location and tells whether they meet one coverage level.
 */
public interface LocationCoverageLevelMatcher {

    void add(int accessPointId, int quantityId);

    boolean matches();
}
