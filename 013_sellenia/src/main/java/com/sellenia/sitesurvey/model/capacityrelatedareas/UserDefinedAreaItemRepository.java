package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.survey.repository.UndoableBaseEntityRepository;

/**
 * The items (device counts with device and usage profiles) of all capacity areas of the project.
 */
public class UserDefinedAreaItemRepository extends UndoableBaseEntityRepository<UserDefinedAreaItem> {
}
