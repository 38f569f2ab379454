/*
 * Read-only view of a recorded ping run: target host, pings, association intervals and a null
 * marker.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import java.util.Iterator;

public interface PingSession {

    RemoteHost getRemoteHost();

    Iterator<Ping> getPings();

    Iterator<AssociationInterval> getAssociationIntervals();

    boolean isNull();
}
