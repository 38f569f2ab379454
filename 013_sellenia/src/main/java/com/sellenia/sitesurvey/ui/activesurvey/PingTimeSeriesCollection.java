/*
 * Holds the ping chart series together with the remote host they were measured against and the
 * association intervals of the session.
 */
package com.sellenia.sitesurvey.ui.activesurvey;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.sitesurvey.model.survey.recording.ping.AddressFamily;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;

import java.util.ArrayList;
import java.util.Iterator;

import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class PingTimeSeriesCollection extends TimeSeriesCollection {

	private static final long serialVersionUID = 1L;

	private final RemoteHost remoteHost;
    /**
     * Filled once from the iterator passed to the constructor, which consumes it; the getter
     * returns this list itself, not a copy.
     */
    private final ArrayList<AssociationInterval> associationIntervals;

    public static PingTimeSeriesCollection createEmpty() {
        // A host with an empty name and an unspecified address family, with no intervals and no
        // series, stands for a session without data.
        RemoteHost emptyHost = new RemoteHost("", new Host(AddressFamily.AF_UNSPEC));
        return new PingTimeSeriesCollection(emptyHost, EmptyIterator.getInstance());
    }

    public PingTimeSeriesCollection(RemoteHost remoteHost, Iterator<AssociationInterval> associationIntervals) {
        this.remoteHost = remoteHost;
        this.associationIntervals = CollectionUtils.arrayListFrom(associationIntervals);
    }

    public RemoteHost getRemoteHost() {
        return remoteHost;
    }

    public ArrayList<AssociationInterval> getAssociationIntervals() {
        return associationIntervals;
    }

    public TimeSeries getNoReplyTimeSeries() {
        // Looked up by the factory's key; a collection built by createEmpty has no series, and
        // TimeSeriesCollection.getSeries then returns null.
        return getSeries(PingSessionTimeSeriesCollectionFactory.NO_REPLY_SERIES_KEY);
    }

	public TimeSeries getFailedSendTimeSeries() {
        return getSeries(PingSessionTimeSeriesCollectionFactory.SEND_FAILED_SERIES_KEY);
    }

    public boolean containsPingData() {
        // True as soon as any series has been added, which the factory does for every non-null
        // session, even one that holds no pings.
        return getSeriesCount() != 0;
    }
}
