package com.sellenia.wifi.capacity;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.mimo.MimoDefinition;

/**
 * This selects the spatial stream count as the minimum of the capacities of
 * the technology, the AP and the adapter.
 */
public class SimpleSpatialStreamSelector implements SpatialStreamSelector {

    /**
     * Unlike the other sources, an invalid AP definition still caps the count at 1, and the
     * adapter can only lower that cap. Example: AX (8), AP transmitting 4 and adapter receiving 2
     * gives 2.
     */
    @Override
    public int selectSpatialStreamCount(WlanBand wlanBand, 
                                        MimoDefinition apMimoDefinition, 
                                        MimoDefinition adapterMimoDefinition) {
        int technologyMaxSpatialStreamCount = wlanBand.getMaximumSpatialStreamCount();
        int maxStreamCount = 1;
        if (apMimoDefinition.isValid()) {
            maxStreamCount = apMimoDefinition.getSpatialStreamsTx();
        }
        if (adapterMimoDefinition.isValid()) {
            maxStreamCount = Math.min(maxStreamCount, adapterMimoDefinition.getSpatialStreamsRx());
        }

        int result = Math.min(technologyMaxSpatialStreamCount, maxStreamCount);
        return result;
    }

}
