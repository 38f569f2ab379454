package com.sellenia.engine;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.system.PositioningSystem;

import java.util.List;

/**
 * Collects estimation inputs through setters. getEstimates returns the list for one algorithm
 * number.
 */
public interface EstimationSink {
    void setPositioningSystem(PositioningSystem instance);
    public void setSource(ResultCallback source);
    public void setCount(int samples);
    public List getEstimates(int algorithmNumber);
    public void setTimestamp(long timestamp);
    public void setQuantityIds(QuantityIDSet quantityIds);
    public void reset();
}
