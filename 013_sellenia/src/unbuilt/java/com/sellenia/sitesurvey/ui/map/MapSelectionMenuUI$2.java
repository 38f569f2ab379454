/*
 * Listener that resets the map selection menu on any change to the map repository. All six
 * callbacks, for single or multiple additions, removals and updates, call reset on the held
 * MapSelectionMenuUI and ignore the maps and property name they receive.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class MapSelectionMenuUI$2
implements RepositoryListener<Map> {
    /**
     * The owning menu, set at construction and used by every callback.
     */
    final /* synthetic */ MapSelectionMenuUI this$0;

    MapSelectionMenuUI$2(MapSelectionMenuUI mapSelectionMenuUI) {
        this.this$0 = mapSelectionMenuUI;
    }

    @Override
    public void elementAdded(Map newInstance) {
        this.this$0.reset();
    }

    @Override
    public void elementsAdded(List<Map> maps) {
        this.this$0.reset();
    }

    @Override
    public void elementRemoved(Map map) {
        this.this$0.reset();
    }

    @Override
    public void elementsRemoved(List<Map> maps) {
        this.this$0.reset();
    }

    @Override
    public void elementUpdated(Map map, String property) {
        this.this$0.reset();
    }

    @Override
    public void elementsUpdated(List<Map> maps, String property) {
        this.this$0.reset();
    }
}
