/*
 * Null-object PingSession with no pings and no association intervals; isNull returns true so
 * callers can tell it apart from a recorded session.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.sellenia.commons.iterator.EmptyIterator;

import java.util.Iterator;

public class NullPingSession implements PingSession {

    public static final NullPingSession INSTANCE = new NullPingSession();

    private NullPingSession() {
    }

    @Override
    public RemoteHost getRemoteHost() {
        return new RemoteHost("localhost", new Host.IPv4(new byte[] {127, 0, 0, 1}));
    }

    @Override
    public Iterator<Ping> getPings() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<AssociationInterval> getAssociationIntervals() {
        return EmptyIterator.getInstance();
    }

    @Override
    public boolean isNull() {
        return true;
    }

}
