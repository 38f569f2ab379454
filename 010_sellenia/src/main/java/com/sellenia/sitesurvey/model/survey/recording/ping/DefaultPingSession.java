/*
 * A ping session built from a remote host, its pings and optional association intervals. All three
 * are read once at construction. Each getter then hands out a fresh iterator over the stored
 * values, and isNull always reports false.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.sellenia.commons.collections.CollectionUtils;

import java.util.Collections;
import java.util.Iterator;

public class DefaultPingSession implements PingSession {

    private final RemoteHost remoteHost;
    private final Iterable<Ping> pings;
    private final Iterable<AssociationInterval> associationIntervals;

    public DefaultPingSession(RemoteHost remoteHost, Iterable<Ping> pings) {
        // Without association data the session gets an empty interval list.
        this(remoteHost, pings, Collections.<AssociationInterval> emptyList());
    }

    public DefaultPingSession(RemoteHost remoteHost, Iterable<Ping> pings, Iterable<AssociationInterval> associations) {
        // A new RemoteHost is built from the requested and resolved hosts rather than keeping the
        // caller's instance.
        this.remoteHost = new RemoteHost(remoteHost.getRequestedHost(), remoteHost.getResolvedHost());
        // Each input is read through its iterator once here, via CollectionUtils.arrayListFrom,
        // and the result is stored.
        this.pings = CollectionUtils.arrayListFrom(pings.iterator());
        this.associationIntervals = CollectionUtils.arrayListFrom(associations.iterator());
    }

    @Override
    public RemoteHost getRemoteHost() {
        return this.remoteHost;
    }

    @Override
    public Iterator<Ping> getPings() {
        return this.pings.iterator();
    }

    @Override
    public Iterator<AssociationInterval> getAssociationIntervals() {
        return this.associationIntervals.iterator();
    }

    @Override
    public boolean isNull() {
        return false;
    }
}
