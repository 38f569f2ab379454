/*
 * Fans out each observation pushed into it to every registered sink, so it can serve both as an
 * entry point and as a chainable sink.
 */
package com.sellenia.sitesurvey.gps;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultGpsObservationSource implements GpsObservationSink, GpsObservationSource {

	/**
	 * The copy-on-write list lets sinks be added while push is iterating; each push walks a
	 * snapshot, in registration order.
	 */
	List<GpsObservationSink> sinks = new CopyOnWriteArrayList<GpsObservationSink>();

	public void addSink(GpsObservationSink sink) {
		sinks.add(sink);
	}

	public void push(GpsObservation observation) {
		for (GpsObservationSink sink : sinks) {
			sink.push(observation);
		}
	}
}
