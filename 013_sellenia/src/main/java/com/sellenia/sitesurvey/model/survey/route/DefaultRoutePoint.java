/*
 * Holds a position and a timestamp with value equality: two points are equal when both parts are
 * equal, and hashCode uses the same two parts, so points behave consistently as keys in hash sets
 * and maps. Whether a point is enabled is derived from its position, not stored.
 */
package com.sellenia.sitesurvey.model.survey.route;

import com.domainlanguage.time.TimePoint;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

import java.util.Objects;

/**
 * Route points are values: moving or disabling a point replaces it with a new one.
 */
public class DefaultRoutePoint implements RoutePoint {

    private final Position position;
    private final TimePoint timestamp;

    public DefaultRoutePoint(Position position, TimePoint timestamp) {
        this.position = position;
        this.timestamp = timestamp;
    }

    @Override
    public Position getPosition() {
        return position;
    }

    @Override
    public TimePoint getTimestamp() {
        return timestamp;
    }

    /** Disabled points have been given NullPosition. */
    @Override
    public boolean isEnabled() {
        // Compares by identity with the shared NullPosition instance, not with equals.
        return position != NullPosition.INSTANCE;
    }

    @Override
    public int hashCode() {
        return Objects.hash(position, timestamp);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // DefaultRoutePoint, even with the same fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DefaultRoutePoint other = (DefaultRoutePoint) obj;
        return Objects.equals(position, other.position) && Objects.equals(timestamp, other.timestamp);
    }

    @Override
    public String toString() {
        return timestamp + " " + position;
    }
}
