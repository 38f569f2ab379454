/*
 * Pairs an association with a ping so the pair can serve as a value: two instances are equal only
 * when both parts are equal and the classes match exactly.
 */
package com.sellenia.sitesurvey.ui.activesurvey;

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
        // Both fields are dereferenced here and in equals, so neither may be null. XOR of the two
        // hashes keeps hashCode consistent with equals.
        return association.hashCode() ^ ping.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // An exact class comparison makes any subclass instance unequal to this one.
        if (other.getClass() != this.getClass()) {
            return false;
        }
        AssociatedPing that = (AssociatedPing) other;
        return that.association.equals(association)
                && that.ping.equals(ping);
    }
}
