/*
 * Extends JFreeChart's TimeSeriesCollection so the series built by the factory travel together
 * with the remote host and association intervals they belong to. The two series getters look up by
 * the factory's key constants, so they find series only in collections the factory filled.
 */
package com.sellenia.sitesurvey.ui.ping;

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
	 * Filled from the iterator once at construction; the getter returns this list itself, not a
	 * copy.
	 */
	private final ArrayList<AssociationInterval> associationIntervals;

	public static PingTimeSeriesCollection createEmpty() {
		// Empty host name, unspecified address family, no intervals and no series.
		return new PingTimeSeriesCollection(new RemoteHost("", new Host(AddressFamily.AF_UNSPEC)), EmptyIterator.getInstance()); //$NON-NLS-1$
	}

	public PingTimeSeriesCollection(RemoteHost remoteHost, Iterator<AssociationInterval> iterator) {
		this.remoteHost = remoteHost;
		associationIntervals = CollectionUtils.arrayListFrom(iterator);
	}

	public RemoteHost getRemoteHost() {
		return remoteHost;
	}

	public ArrayList<AssociationInterval> getAssociationIntervals() {
		return associationIntervals;
	}

	public TimeSeries getNoReplyTimeSeries() {
		return getSeries(PingSessionTimeSeriesCollectionFactory.NO_REPLY_SERIES_KEY);
	}

	public TimeSeries getFailedSendTimeSeries() {
		return getSeries(PingSessionTimeSeriesCollectionFactory.SEND_FAILED_SERIES_KEY);
	}

	/**
	 * True as soon as any series was added, even if every series holds zero items.
	 */
	public boolean containsPingData() {
		return getSeriesCount() != 0;
	}

}
