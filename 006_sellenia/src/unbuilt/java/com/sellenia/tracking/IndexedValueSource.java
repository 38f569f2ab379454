package com.sellenia.tracking;

/**
 * Supplies a double for each index from a TrackingContext input.
 */
public interface IndexedValueSource {

    void setInput(TrackingContext context);

    double valueAt(int index);
}
