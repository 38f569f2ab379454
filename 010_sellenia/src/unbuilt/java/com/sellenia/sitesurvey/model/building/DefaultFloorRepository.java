package com.sellenia.sitesurvey.model.building;

import com.sellenia.survey.repository.IdManager;
import com.sellenia.survey.repository.NullIdManager;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

public class DefaultFloorRepository extends UndoableBaseEntityRepository<Floor> implements FloorRepository {

    public DefaultFloorRepository(IdManager idManager) {
        super(idManager);
    }

    /**
     * For use without an IdManager; passes NullIdManager.INSTANCE to the base repository instead.
     */
    public DefaultFloorRepository() {
        super(NullIdManager.INSTANCE);
    }
}
