/*
 * Declares a yes-or-no test on a sample's hit time, slot index and value.
 */
package com.sellenia.tracking;

public interface SampleFilter {

    boolean accept(long hitTime, int slotIndex, float value);

}
