/*
 * Pairs a host string with one Ping result as an immutable value, so lists of pings can keep each
 * result together with its host.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;

public class SInspectorPing {

    private final String host;

    private final Ping ping;

    public SInspectorPing(String host, Ping ping) {
        this.host = host;
        this.ping = ping;
    }

    public String getHost() {
        return host;
    }

    public Ping getPing() {
        return ping;
    }

    /**
     * Hash and equality both cover host and ping and accept null in either field, so two instances
     * built from equal fields match in hash sets and list lookups.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((host == null) ? 0 : host.hashCode());
        result = prime * result + ((ping == null) ? 0 : ping.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SInspectorPing other = (SInspectorPing) obj;
        if (host == null) {
            if (other.host != null)
                return false;
        } else if (!host.equals(other.host))
            return false;
        if (ping == null) {
            if (other.ping != null)
                return false;
        } else if (!ping.equals(other.ping))
            return false;
        return true;
    }
}
