/*
 * Holds one survey's samples keyed by time, together with its scanning unit and whether samples
 * were taken on map clicks.
 */
package com.sellenia.sitesurvey.ui.project.airmagnet;

import com.domainlanguage.time.TimePoint;
import com.sellenia.wifi.ScanningUnit;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AirMagnetSurvey {

	/**
	 * The TreeMap keeps keys in TimePoint order, so iteration is chronological whatever map the
	 * constructor receives; keys that compare equal count as one.
	 */
	private final Map<TimePoint, List<AirMagnetMeasurement>> measurements = new TreeMap<>(
			new Comparator<TimePoint>() {
				@Override
				public int compare(TimePoint o1, TimePoint o2) {
					return o1.compareTo(o2);
				}

			});

	private final String surveyName;
	private final ScanningUnit scanningUnit;
	private final boolean sampleOnclick;

	public AirMagnetSurvey(String surveyName,
			Map<TimePoint, List<AirMagnetMeasurement>> measurements,
			ScanningUnit scanningUnit, boolean sampleOnClick) {
		this.surveyName = surveyName;
		// Copies the entries into the sorted map instead of keeping the caller's map; the sample
		// lists themselves are shared.
		this.measurements.putAll(measurements);
		this.scanningUnit = scanningUnit;
		this.sampleOnclick = sampleOnClick;
	}

	/**
	 * Returns the live sorted map, not a copy.
	 */
	public Map<TimePoint, List<AirMagnetMeasurement>> getMeasurements() {
		return measurements;
	}

	public String getSurveyName() {
		return surveyName;
	}

	public ScanningUnit getScanningUnit() {
		return scanningUnit;
	}

	public boolean isSampleOnclick() {
		return sampleOnclick;
	}

}
