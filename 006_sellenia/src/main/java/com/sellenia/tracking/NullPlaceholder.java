package com.sellenia.tracking;

/**
 * Empty type used as a constructor argument of HeatmapDerivative.
 *
 */
class NullPlaceholder {
}
