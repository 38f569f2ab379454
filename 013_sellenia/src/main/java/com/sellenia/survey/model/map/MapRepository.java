package com.sellenia.survey.model.map;

import com.sellenia.survey.repository.EntityRepository;

/**
 * The maps of a project.
 */
public interface MapRepository extends EntityRepository<Map> {

    /**
     * Told when a map is added or removed.
     */
    interface Listener {

        void mapAdded(Map map);

        void mapRemoved(Map map);
    }

    void addListener(Listener listener);
}
