package com.sellenia.visualization;

/**
 * Coverage levels of a location, best first; each level checks a location with its own matcher.
 */
public interface LocationCoverageLevels {

    int getLevelCount();

    /**
     * Fresh matchers, one a level, in level order.
     */
    LocationCoverageLevelMatcher[] createMatchers();
}
