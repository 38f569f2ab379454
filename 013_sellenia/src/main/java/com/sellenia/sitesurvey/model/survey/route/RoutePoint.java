package com.sellenia.sitesurvey.model.survey.route;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.position.Positional;

/**
 * Where the surveyor was at one moment of a survey. A disabled point has no position (NullPosition).
 */
public interface RoutePoint extends Positional {

    TimePoint getTimestamp();

    boolean isEnabled();
}
