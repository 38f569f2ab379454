package com.sellenia.sitesurvey.model.capacity;

import com.sellenia.survey.repository.UndoableBaseEntityRepository;

/** The capacity requirements of a project (the capacity model before usage profiles). */
public class CapacityRequirementRepository extends UndoableBaseEntityRepository<CapacityRequirement> {
}
