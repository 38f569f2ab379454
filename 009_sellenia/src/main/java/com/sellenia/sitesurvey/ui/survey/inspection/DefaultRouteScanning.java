/*
 * Gives the map position for one scanning of a survey route. It takes the time point that
 * TimeUtil.middleOf picks from the scanning's time interval and looks up where the route was at
 * that time. Equality depends on both the route and the scanning.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.survey.model.map.Position;

public class DefaultRouteScanning implements RouteScanning {

    private final Scanning scanning;
    private final Route route;

    public DefaultRouteScanning(Route route, Scanning scanning) {
        this.route = route;
        this.scanning = scanning;
    }

    @Override
    public Position position() {
        // The position is computed again on each call, so it follows the route and scanning as
        // they are now.
        TimePoint timePoint = TimeUtil.middleOf(this.scanning.getTimeInterval());
        return this.route.positionAt(timePoint);
    }

    @Override
    public int hashCode() {
        // Only the scanning feeds the hash. This stays consistent with equals, because equal
        // instances always share an equal scanning.
        return this.scanning.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        } else if (!o.getClass().equals(this.getClass())) {
            return false;
        }

        DefaultRouteScanning other = (DefaultRouteScanning) o;
        return other.route.equals(this.route) && other.scanning.equals(this.scanning);
    }
}
