/*
 * Pairs a ping with the association it was sent under, as an immutable value usable as a map or
 * set key.
 */
package com.sellenia.sitesurvey.ui.ping;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;

public class AssociatedPing {

    private final Association association;
    private final Ping ping;

    public AssociatedPing(Association association, Ping ping) {
        this.association = association;
        this.ping = ping;
    }

    public Association getAssociation() {
        return association;
    }

    public Ping getPing() {
        return ping;
    }

    @Override
    public int hashCode() {
        // Both fields must be non-null, since hashCode and equals dereference them; XOR combines
        // the two hashes.
        return association.hashCode() ^ ping.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals an AssociatedPing.
        if (obj.getClass() != this.getClass())
            return false;

        AssociatedPing that = (AssociatedPing) obj;
        return that.association.equals(this.association) && that.ping.equals(this.ping);
    }

}
