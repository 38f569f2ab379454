/*
 * Supplies default cache behaviour: reads return a fresh LayerMappingConfig, and writes are
 * discarded.
 */
package com.sellenia.sitesurvey.ui.cad;

public interface CadLayerSelectionCache {

    default LayerMappingConfig getLayerSelectionCache() {
        return new LayerMappingConfig();
    }

    default void setLayerSelectionCache(LayerMappingConfig layerMappingConfig) {

    }
}
