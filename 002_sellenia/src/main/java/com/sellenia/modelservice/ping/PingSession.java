package com.sellenia.modelservice.ping;

import java.util.Iterator;

/**
 * Represents a ping session.
 *
 */
public interface PingSession {

    /**
     * Get the id of the survey that this ping session is part of.
     *
     * @return the id of the survey.
     */
    long getSurveyId();

    /**
     * Get all the pings sent and/or received during the ping session.
     *
     * @return iterator over all pings in the ping session
     */
    Iterator<Ping> allPings();

    /**
     * Get all the intervals where the scanning device is associated to an
     * access point.
     *
     * @return iterator over all association intervals
     */
    Iterator<AssociationInterval> allAssociationIntervals();

}
