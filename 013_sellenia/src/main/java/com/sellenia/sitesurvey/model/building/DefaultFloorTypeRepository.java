/*
 * Holds floor types using only the behaviour of its base repository.
 */
package com.sellenia.sitesurvey.model.building;

import com.sellenia.survey.repository.UndoableBaseEntityRepository;

public class DefaultFloorTypeRepository extends UndoableBaseEntityRepository<FloorType> implements FloorTypeRepository {
}
