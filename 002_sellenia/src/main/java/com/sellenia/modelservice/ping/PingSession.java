package com.sellenia.modelservice.ping;

import java.util.Iterator;
import java.util.UUID;

/**
 * Represents a ping session.
 *
 */
public interface PingSession {

    /**
     * Get the id of the survey route that this ping session is part of.
     *
     * @return the id of the survey route.
     */
    UUID getSurveyRouteId();

    /**
     * Get all the pings sent and/or received during the ping session.
     *
     * @return iterator over all pings in the ping session
     */
    Iterator<Ping> allPings();

}
