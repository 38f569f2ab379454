/*
 * Binds the generic entity repository contract to floor types.
 */
package com.sellenia.sitesurvey.model.building;

import com.sellenia.survey.repository.EntityRepository;

public interface FloorTypeRepository extends EntityRepository<FloorType> {
}
