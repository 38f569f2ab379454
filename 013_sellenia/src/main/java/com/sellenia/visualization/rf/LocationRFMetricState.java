package com.sellenia.visualization.rf;

/**
 * How well a location suits a new access point, from best to worst. A level's value is the ordinal
 * of its state.
 */
public enum LocationRFMetricState {
    GOOD,
    OPTIONAL,
    NOT_UNLESS_YOU_HAVE_TO,
    BAD
}
