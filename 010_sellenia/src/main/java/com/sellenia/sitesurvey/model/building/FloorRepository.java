package com.sellenia.sitesurvey.model.building;

import com.sellenia.survey.repository.EntityRepository;

/**
 * Repository for working with {@link Floor}s.
 *
 */
public interface FloorRepository extends EntityRepository<Floor> {
}
