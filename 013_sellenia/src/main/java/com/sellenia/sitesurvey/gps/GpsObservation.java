/*
 * Immutable record of a GPS position paired with the time it was observed. The latitude and
 * longitude getters delegate to the wrapped point.
 */
package com.sellenia.sitesurvey.gps;

import com.domainlanguage.time.TimePoint;
import com.sellenia.gps.GpsPoint;
import com.sellenia.gps.Latitude;
import com.sellenia.gps.Longitude;

public class GpsObservation {

	private final GpsPoint gpsPoint;
	private final TimePoint timePoint;

	public GpsObservation(GpsPoint gpsPoint, TimePoint timePoint) {
		this.gpsPoint = gpsPoint;
		this.timePoint = timePoint;
	}

	/**
	 * Builds the point from separate coordinates, so both constructors produce the same internal
	 * form.
	 */
	public GpsObservation(Latitude latitude, Longitude longitude, TimePoint timePoint) {
		this(new GpsPoint(latitude, longitude), timePoint);
	}

	public Latitude getLatitude() {
		return gpsPoint.getLatitude();
	}

	public Longitude getLongitude() {
		return gpsPoint.getLongitude();
	}

	public TimePoint getTimePoint() {
		return timePoint;
	}

	/**
	 * Shows latitude and longitude only; the time point is not included.
	 */
	@Override
	public String toString() {
		return "lat: " + getLatitude().toString() + ", lon: " + getLongitude();
	}

	public GpsPoint getGpsPoint() {
		return gpsPoint;
	}

}
