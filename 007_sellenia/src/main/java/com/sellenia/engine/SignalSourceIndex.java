package com.sellenia.engine;

import com.sellenia.tracking.PositioningDataStore;

// Written from its callers (TrackingPositioningSystem; 007's visualizations build it over the "PositioningModel"
// module in the same way and read slots, floors and zones through it, in another form).
/**
 * The index of one positioning model's signal sources and slots, built over the model's data store.
 */
public class SignalSourceIndex {

    private final PositioningDataStore model;

    public SignalSourceIndex(PositioningDataStore model) {
        this.model = model;
    }
}
