package com.sellenia.engine;

import com.sellenia.visualization.Range;

/**
 * Maps a value to the index of the range in ranges that contains it.
 */
public interface RangeClassifier {
    int classify(double value, Range[] ranges);
}
