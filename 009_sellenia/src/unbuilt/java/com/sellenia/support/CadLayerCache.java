/*
 * Persists the CAD layer selection as JSON in the system settings held by MapImportService,
 * converting with Gson in both directions.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.ui.cad.CadLayerSelectionCache;
import com.sellenia.sitesurvey.ui.cad.LayerMappingConfig;
import com.google.gson.Gson;

import java.util.Optional;

class CadLayerCache implements CadLayerSelectionCache {
    final MapImportService owner;

    CadLayerCache(MapImportService owner) {
        this.owner = owner;
    }

    /**
     * Parses the stored JSON into a LayerMappingConfig. When nothing is stored, a new default
     * config is returned. When parsing throws, the error is logged and a new default is returned,
     * so callers get a config rather than an exception.
     */
    @Override
    public LayerMappingConfig getLayerSelectionCache() {
        Optional<String> cadLayerCache = owner.systemSettings.getCadLayerCache();
        if (cadLayerCache.isPresent()) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(cadLayerCache.get(), LayerMappingConfig.class);
            } catch (Exception e) {
                // if something goes horribly wrong, fallback to given default
                MapImportService.LOG.error("Error initializing user layer detection", e);
            }
        }
        return new LayerMappingConfig();
    }

    /**
     * Overwrites the stored value with the whole serialized configuration on each call.
     */
    @Override
    public void setLayerSelectionCache(LayerMappingConfig layerConfiguration) {
        Gson gson = new Gson();
        String json = gson.toJson(layerConfiguration);
        owner.systemSettings.setCadLayerCache(json);
    }
}
