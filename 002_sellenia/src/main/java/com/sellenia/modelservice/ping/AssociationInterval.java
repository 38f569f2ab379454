package com.sellenia.modelservice.ping;

import java.util.Date;

/**
 * Represents an interval during which an association has been held.
 *
 * @see Association
 */
public interface AssociationInterval {

    /**
     * The start time of the interval
     * @return the start time
     */
    Date getStart();

    /**
     * The end time of the interval.
     *
     * @return the end time
     */
    Date getEnd();

    /**
     * The association
     *
     * @return the association
     * @see Association
     */
    Association getAssociation();

}
