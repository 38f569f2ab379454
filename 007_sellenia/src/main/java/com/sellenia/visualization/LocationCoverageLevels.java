package com.sellenia.visualization;

/**
 * The levels of the location coverage (dominant signal overlap) visualization, each with a matcher
 * that tells whether a location reaches it.
 */
public interface LocationCoverageLevels {

    int getLevelCount();

    /**
     * @return one new matcher per level, in level order.
     */
    LocationCoverageLevelMatcher[] createMatchers();
}
