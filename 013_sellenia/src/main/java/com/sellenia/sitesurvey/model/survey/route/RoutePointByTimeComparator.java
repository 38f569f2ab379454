package com.sellenia.sitesurvey.model.survey.route;

import java.util.Comparator;

/**
 * Orders route points by their timestamps, earliest first.
 */
public class RoutePointByTimeComparator implements Comparator<RoutePoint> {

    @Override
    public int compare(RoutePoint first, RoutePoint second) {
        return first.getTimestamp().compareTo(second.getTimestamp());
    }
}
