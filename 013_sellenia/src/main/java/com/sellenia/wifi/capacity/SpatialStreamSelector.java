package com.sellenia.wifi.capacity;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.mimo.MimoDefinition;

/**
 * This selects a spatial stream count based on selected technology, AP mimo definition, and adapter mimo definition.
 */
public interface SpatialStreamSelector {

    /**
     * Returns the number of spatial streams to use for this combination of band, AP and adapter.
     */
    int selectSpatialStreamCount(WlanBand wlanBand, MimoDefinition apMimoDefinition, MimoDefinition adapterMimoDefinition);

}
