/*
 * Estimates an access point's position as the route position where its strongest valid measurement
 * was taken. The constructor scans each training or testing survey once. For each
 * AccessPointMeasurement it keeps the strongest measurement that passes the power threshold, falls
 * inside the route's time interval, and was taken on the access point's channel. Estimation picks
 * the best stored candidate among the radio's measurements and maps its timestamp onto the route,
 * or returns NullPosition when none exists.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.physics.Power;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PositionOfStrongestSignalStrengthMeasurement implements IAccessPointPositionEstimator {

	private final Power threshold;
	/**
	 * Filled only in the constructor and only read by estimatePosition, so surveys added
	 * afterwards are not reflected.
	 */
	private final Map<AccessPointMeasurement, PositionCandidate> candidates = new HashMap<AccessPointMeasurement, PositionCandidate>();

	public PositionOfStrongestSignalStrengthMeasurement(Power threshold, SurveyRepository surveyRepository) {
		this.threshold = threshold;
		// Surveys that are neither training nor testing data are skipped.
		for (Survey survey : Elements.of(surveyRepository.findAll(new Specification<Survey>(){
			@Override
			public boolean matches(Survey t) {
				return t.isTrainingData() || t.isTestingData();
			}})))
			evaluateMeasurementsIn(survey);
	}

	private boolean containsExistingCandidate(Measurement next) {
		return candidates.containsKey(next.getAccessPointMeasurement());
	}

	private PositionCandidate findBestCandidateFrom(DefaultRadio radio) {
		PositionCandidate result = null;
		Iterator<AccessPointMeasurement> apMeasurements = radio.getMeasurements().iterator();
		while (apMeasurements.hasNext()) {
			AccessPointMeasurement next = apMeasurements.next();
			if (candidates.containsKey(next)) {
				PositionCandidate candidate = candidates.get(next);
				// isBetterThan returns true for a null result. The first stored candidate is
				// therefore taken, and a later one replaces it only when its measurement is
				// stronger.
				if (candidate.isBetterThan(result)){
					result = candidate;
				}
			}
		}
		return result;
	}

	private void evaluateMeasurementsIn(Survey survey) {
		Iterator<Measurement> measurements = survey.measurementIterator();
		while(measurements.hasNext()){
			Measurement next = measurements.next();
			evaluateMeasurement(next, survey);
		}
	}

	private void evaluateMeasurement(Measurement measurement, Survey survey) {
		PositionCandidate candidate = new PositionCandidate(survey, measurement);
		// Invalid candidates are dropped before any comparison. A strong measurement that fails
		// the threshold, the route interval or the channel check never displaces a weaker valid
		// one.
		if (! candidate.isValid(threshold))
			return;

		// An existing entry is replaced only when isStrongerThan reports the new measurement as
		// stronger.
		if (containsExistingCandidate(measurement)) {
			if (candidate.isBetterThan(existingCandidate(measurement)))
				candidates.put(measurement.getAccessPointMeasurement(), candidate);
		} else {
			candidates.put(measurement.getAccessPointMeasurement(), candidate);
		}
	}

	private PositionCandidate existingCandidate(Measurement measurement) {
		return candidates.get(measurement.getAccessPointMeasurement());
	}

	public Position estimatePosition(DefaultRadio accessPoint) {
		Position position = NullPosition.INSTANCE;
		PositionCandidate candidate = findBestCandidateFrom(accessPoint);
		// If none of the radio's measurements has a candidate, the result stays NullPosition.
		if (candidate != null)
			position = candidate.getPosition();
		return position;
	}

	static class PositionCandidate {
		Survey survey;
		Measurement measurement;

		PositionCandidate(Survey survey, Measurement measurement){
			this.survey = survey;
			this.measurement = measurement;
		}

		boolean isBetterThan(PositionCandidate other) {
			if (other == null)
				return true;
			return this.measurement.isStrongerThan(other.measurement);
		}

		Position getPosition() {
			// The route comes from the survey that held the measurement, and it is sampled at that
			// measurement's timestamp.
			Route route = survey.getRecording().getRoute();
			return route.positionAt(measurement.getTimestamp());
		}

		boolean isValid(Power threshold) {
			// All three checks must hold: the threshold on the station measurement, the route
			// interval, and the access point's channel.
			return this.measurement.getStationMeasurement().satisfies(threshold)
				&& this.isOnRoute() && this.measurement.isMeasuredOnAccessPointChannel();
		}

		private boolean isOnRoute() {
			TimeInterval timeInterval = this.survey.getRecording().getRoute().getTimeInterval();
			return timeInterval.includes(measurement.getTimestamp());
		}
	}
}
