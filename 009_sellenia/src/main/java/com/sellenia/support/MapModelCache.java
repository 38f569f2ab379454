/*
 * Lazily builds and holds one MapModelServices for the currently selected map, and builds it again
 * after invalidate(). Both methods synchronize on the cache, so concurrent callers share one
 * instance.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;

public class MapModelCache {

    private final SiteSurveyDomain domain;
    private final FloorManager services;
    private final ActiveMapSelection mapSelection;
    private MapModelServices cachedModel = null;

    public MapModelCache(
        SiteSurveyDomain domain,
        FloorManager services,
        ActiveMapSelection mapSelection
    ) {
        this.domain = domain;
        this.services = services;
        this.mapSelection = mapSelection;
    }

    public synchronized void invalidate() {
        this.cachedModel = null;
    }

    /**
     * A model built while no map was selected is never kept, so each call retries with the current
     * selection until a real map is found. Once a model with a map is cached, later selection
     * changes are seen only after invalidate().
     */
    public synchronized MapModelServices getModel() {
        if (this.cachedModel == null || !this.cachedModel.hasMap()) {
            this.cachedModel = new MapModelServices(
                this.domain,
                this.services,
                this.mapSelection.getSelectedObject());
        }
        return this.cachedModel;
    }
}
