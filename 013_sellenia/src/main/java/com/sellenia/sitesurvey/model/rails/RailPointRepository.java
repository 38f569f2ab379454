package com.sellenia.sitesurvey.model.rails;

import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

/** The rail points of a project. */
public class RailPointRepository extends UndoableBaseEntityRepository<RailPoint> {
}
