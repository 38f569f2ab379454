/*
 * Pairs a ping result with the host it was sent to, in two fields fixed at construction. Equality
 * and hash cover both fields, delegating to String.equals and Ping.equals, so equal host/ping
 * pairs collapse to one entry in hash-based sets.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;

public class InspectorPing {
    private final String host;
    private final Ping ping;

    public InspectorPing(String host, Ping ping) {
        this.host = host;
        this.ping = ping;
    }

    public String getHost() {
        return this.host;
    }

    public Ping getPing() {
        return this.ping;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field hashes as 0, matching equals, which counts two null fields as equal; e.g.
        // both fields null gives 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result + ((this.host == null) ? 0 : this.host.hashCode());
        result = prime * result + ((this.ping == null) ? 0 : this.ping.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a plain InspectorPing.
        if (getClass() != obj.getClass())
            return false;
        InspectorPing other = (InspectorPing) obj;
        if (this.host == null) {
            if (other.host != null)
                return false;
        } else if (!this.host.equals(other.host))
            return false;
        if (this.ping == null) {
            if (other.ping != null)
                return false;
        } else if (!this.ping.equals(other.ping))
            return false;
        return true;
    }
}
