/*
 * Repository listener that removes a deleted map's entry from mapTransformHandler's
 * previous-transform store keyed by map ID, for single and bulk removals alike. Each removal is
 * posted to run later on the JavaFX thread, so the store is only changed there.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.List;

class PreviousTransformCleanupListener extends BaseRepositoryListener<Map> {
    final MapTransformHandler mapTransformHandler;

    PreviousTransformCleanupListener(MapTransformHandler mapTransformHandler) {
        this.mapTransformHandler = mapTransformHandler;

    }

    @Override
    public void elementRemoved(Map map) {
        JavaFXUtil.runLaterInJfxThread(
            () -> mapTransformHandler.previousTransformByMapId.remove(map.getId()));
    }

    @Override
    public void elementsRemoved(List<Map> elements) {
        JavaFXUtil.runLaterInJfxThread(
            () -> elements.forEach(
                map -> mapTransformHandler.previousTransformByMapId.remove(map.getId())));
    }
}
