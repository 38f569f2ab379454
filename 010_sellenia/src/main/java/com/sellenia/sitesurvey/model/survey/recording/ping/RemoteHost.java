/*
 * Value pair of the host name as requested and the host it resolved to, with equality and hashing
 * over both fields.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

/**
 * {@link RemoteHost} contains the host that was requested and the result
 * of host resolving.
 */
public class RemoteHost {

    private final String requestedHost;
    private final Host resolvedHost;

    public RemoteHost(String requestedHost, Host resolvedHost) {
        this.requestedHost = requestedHost;
        this.resolvedHost = resolvedHost;
    }

    public String getRequestedHost() {
        return this.requestedHost;
    }

    public Host getResolvedHost() {
        return this.resolvedHost;
    }

    @Override
    public int hashCode() {
        // Both fields must be non-null for hashCode and equals. equals also requires the exact
        // same class, so a subclass instance never equals a RemoteHost.
        return this.requestedHost.hashCode() ^ this.resolvedHost.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        RemoteHost that = (RemoteHost)obj;
        return that.requestedHost.equals(this.requestedHost) && that.resolvedHost.equals(this.resolvedHost);
    }

}
