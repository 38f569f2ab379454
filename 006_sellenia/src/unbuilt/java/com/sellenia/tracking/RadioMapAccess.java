package com.sellenia.tracking;

import com.sellenia.positioning.system.QualityIndicatorSnapshot;

/**
 * Radio map values kept in slot arrays, one array per signal source id.
 */
public interface RadioMapAccess {

    int getSampleCount(int signalSourceId);

    /** Find index within signalSourceId specific signal slots.
     *
     * @param signalSourceId Index to specific signal slot array
     *
     * @param time Time of measurement
     *
     * @return Index within slot array
     */
    int findSlot(int signalSourceId, long time);

    /**
     * slotIndex is an index within the per-source slot array, as returned by findSlot.
     */
    void setSlot(int signalSourceId, int slotIndex);

    double getValueAt(int slotIndex);

    void setValue(int slotIndex, double value);

    TypedMapPoint[] getSamples(int slotIndex);

    /** Update signal quality data. */
    void update(QualityIndicatorSnapshot signalSet);

    void setThreshold(double v);

}
