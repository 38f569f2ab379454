/*
 * Keeps Floor entities, taking all repository behaviour from UndoableBaseEntityRepository and
 * adding nothing of its own.
 */
package com.sellenia.sitesurvey.model.building;

import com.sellenia.survey.repository.UndoableBaseEntityRepository;

public class DefaultFloorRepository extends UndoableBaseEntityRepository<Floor> implements FloorRepository {

    public DefaultFloorRepository() {
    }
}
