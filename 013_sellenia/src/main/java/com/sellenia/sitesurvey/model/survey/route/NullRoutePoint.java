/*
 * Singleton point for an empty route that is always disabled and sits at NullPosition.
 */
package com.sellenia.sitesurvey.model.survey.route;

import com.domainlanguage.time.TimePoint;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

/**
 * The route point of an empty route: no position and no time.
 */
public final class NullRoutePoint implements RoutePoint {

    public static final NullRoutePoint INSTANCE = new NullRoutePoint();

    private NullRoutePoint() {
    }

    @Override
    public Position getPosition() {
        return NullPosition.INSTANCE;
    }

    @Override
    public TimePoint getTimestamp() {
        // This is null, not a time, so callers that compare timestamps, such as
        // RoutePointByTimeComparator, must keep this point out first.
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
