package com.sellenia.sitesurvey.model.rails;

import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

/** The links between rail points and open spaces of a project. */
public class RailPointOpenSpaceLinkRepository extends UndoableBaseEntityRepository<RailPointOpenSpaceLink> {
}
