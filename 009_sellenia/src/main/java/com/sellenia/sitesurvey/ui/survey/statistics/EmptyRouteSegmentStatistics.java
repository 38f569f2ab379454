/*
 * Shared RouteSegmentStatistics with null length and duration -1, so isEmpty always reports true.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

public class EmptyRouteSegmentStatistics extends RouteSegmentStatistics {

    public static final RouteSegmentStatistics INSTANCE = new EmptyRouteSegmentStatistics();
    
    private EmptyRouteSegmentStatistics() {
        super(null, -1);
    }

}
