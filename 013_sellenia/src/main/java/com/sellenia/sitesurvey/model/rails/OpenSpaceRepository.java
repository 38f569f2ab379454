package com.sellenia.sitesurvey.model.rails;

import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

/** The open spaces of a project. */
public class OpenSpaceRepository extends UndoableBaseEntityRepository<OpenSpace> {
}
