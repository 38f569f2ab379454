/*
 * Adapts the map listener to the generic repository listener. Each registration wraps it so that
 * single adds and removes, and bulk ones split by the base listener, arrive as mapAdded and
 * mapRemoved. Update events are dropped.
 */
package com.sellenia.survey.model.map;

import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

/**
 * The maps of a project; adding and removing are undoable.
 */
public class DefaultMapRepository extends UndoableBaseEntityRepository<Map> implements MapRepository {

    @Override
    public void addListener(final Listener listener) {
        addListener(new BaseRepositoryListener<Map>() {
            @Override
            public void elementAdded(Map addedElement) {
                listener.mapAdded(addedElement);
            }

            @Override
            public void elementRemoved(Map removedElement) {
                listener.mapRemoved(removedElement);
            }
        });
    }
}
