/*
 * Defines the survey repository contract on top of the generic entity repository. It adds queries
 * that span all surveys, two per-technology support helpers, and a default method that streams
 * route points.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.route.PositionedMeasurement;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.wifi.ScanningUnit;

import java.util.Iterator;
import java.util.stream.Stream;

/**
 * A repository for {@link Survey}s.
 */
public interface SurveyRepository extends EntityRepository<Survey> {

	Iterator<PositionedMeasurement<Measurement>> findPositionedMeasurementsByMap(Map map);

	Iterator<ScanningUnit> findAllScanningUnitsFromBothPassiveAndActiveSurveys();

	int countTotalMeasurements();

	int countTotalScannings();

	Iterator<Measurement> allMeasurementsForDevice(ScanningUnit scanningUnit);

	Iterator<InterferenceDetectionEvent> findAllInterferenceDetectionEvents();

	Iterator<InterferenceDetectionEvent> findAllInterferenceDetectionEvents(Specification<Survey> spec);

	SurveyRepositoryWifiRTS getWifiSupport();

	SurveyRepositoryBleRTS getBleSupport();

	/**
	 * Only surveys containing at least one calibration track are treated as primary here. Their
	 * routes are flattened into a single stream in the order that stream() yields the surveys.
	 */
	default Stream<RoutePoint> getRoutePointsFromPrimarySurveys() {
		return stream()
				.filter(Survey::containsCalibrationTracks)
				.map(Survey::getRecording)
				.map(Recording::getRoute)
				.flatMap(Route::stream);
	}
}
