/*
 * Immutable record of the time span an association was held, tagged with its survey; equals and
 * hashCode use start, end and association but ignore the survey id.
 */
package com.sellenia.modelservice.ping;

import java.util.Date;
import java.util.UUID;

/**
 * Default implementation for {@link AssociationInterval}.
 *
 */
public class DefaultAssociationInterval implements AssociationInterval {

    private final Date start;
    private final Date end;
    private final Association association;
    private final UUID surveyId;

    /**
     * Values are stored as passed; start, end and association must be non-null since hashCode and
     * equals dereference them.
     */
    public DefaultAssociationInterval(Date start, Date end, Association association, UUID surveyId) {
        this.start = start;
        this.end = end;
        this.association = association;
        this.surveyId = surveyId;
    }

    /**
     * The survey the interval was recorded in.
     */
    public UUID getSurveyId() {
        return surveyId;
    }

    @Override
    public Association getAssociation() {
        return association;
    }

    @Override
    public Date getEnd() {
        return end;
    }

    @Override
    public Date getStart() {
        return start;
    }

    @Override
    public int hashCode() {
        // When start equals end their Date hashes are identical and XOR to zero, leaving only the
        // association's hash.
        return start.hashCode() ^ end.hashCode() ^ association.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj.getClass() != getClass()) {
            return false;
        }

        DefaultAssociationInterval that = (DefaultAssociationInterval) obj;
        // Association comparison uses the association's own equals: BSSID and ESSID for
        // DefaultAssociation, object identity for NullAssociation.
        return that.start.equals(start) && that.end.equals(end) && that.association.equals(association);
    }


}
