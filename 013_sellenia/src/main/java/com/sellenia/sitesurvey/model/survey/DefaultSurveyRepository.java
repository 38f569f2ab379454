/*
 * Answers queries that span every stored survey by walking findAll() and reading each survey's
 * recording. Most queries copy their matches into a new list or set and return that collection's
 * iterator, so callers get a snapshot of the repository at call time. allMeasurementsForDevice is
 * the exception: it hands findAll() to a CollatingIterator and tells it how to get one measurement
 * iterator per survey. The two count methods add up totals from a wifi helper and a BLE helper.
 * Both helpers hold a reference to this repository, and the getWifiSupport and getBleSupport
 * accessors expose them.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.CollatingIterator;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.survey.route.PositionedMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DefaultSurveyRepository extends UndoableBaseEntityRepository<Survey> implements SurveyRepository {

	/**
	 * Both helpers receive this repository while its field initialisers are still running, before
	 * the constructor has finished.
	 */
	private final SurveyRepositoryWifiRTS surveyRepositoryWifiRTS = new SurveyRepositoryWifiRTS(this);
	private final SurveyRepositoryBleRTS surveyRepositoryBleRTS = new SurveyRepositoryBleRTS(this);

	@Override
	public Iterator<PositionedMeasurement<Measurement>> findPositionedMeasurementsByMap(Map map) {
		// Only measurements recorded by passive scanning units are gathered, and each one is kept
		// only when the map of its position equals the requested map.
		List<PositionedMeasurement<Measurement>> results = new ArrayList<>();

		for (Survey survey : Elements.of(findAll())) {
			for (ScanningUnit scanningUnit : Elements.of(survey.getRecording().passiveScanningUnitIterator())) {
				Iterator<PositionedMeasurement<Measurement>> iter = survey.getRecording()
						.positionedMeasurementIterator(scanningUnit);
				for (PositionedMeasurement<Measurement> pm : Elements.of(iter)) {
					if (pm.getPosition().getMap().equals(map)) {
						results.add(pm);
					}
				}
			}
		}

		return results.iterator();
	}

	@Override
	public Iterator<InterferenceDetectionEvent> findAllInterferenceDetectionEvents() {
		List<InterferenceDetectionEvent> interferers = new ArrayList<>();
		for (Survey survey : Elements.of(findAll())) {
			// Events are appended survey by survey in findAll() order, and an event is never
			// checked against those already collected.
			CollectionUtils.addAll(interferers, survey.getRecording().interferenceDetectionEventIterator());
		}
		return interferers.iterator();
	}

	@Override
	public Iterator<InterferenceDetectionEvent> findAllInterferenceDetectionEvents(Specification<Survey> spec) {
		List<InterferenceDetectionEvent> interferers = new ArrayList<>();
		for (Survey survey : Elements.of(findAll())) {
			// The specification is tested once per survey, so a survey contributes either all of
			// its interference events or none of them.
			if (spec.matches(survey)) {
				CollectionUtils.addAll(interferers, survey.getRecording().interferenceDetectionEventIterator());
			}
		}
		return interferers.iterator();
	}

	@Override
	public Iterator<ScanningUnit> findAllScanningUnitsFromBothPassiveAndActiveSurveys() {
		// The HashSet merges a unit that appears in several surveys, or in both the passive and
		// active lists, into one entry. For the same reason, the returned iterator has no defined
		// order.
		Set<ScanningUnit> scanningUnits = new HashSet<>();
		Iterator<Survey> iter = findAll();
		while (iter.hasNext()) {
			Survey survey = iter.next();
			Iterator<ScanningUnit> scanningUnitIterator = survey.getRecording().passiveScanningUnitIterator();
			while (scanningUnitIterator.hasNext()) {
				ScanningUnit scanningUnit = scanningUnitIterator.next();
				// A unit is skipped when it equals the unknown-unit singleton or simply carries
				// the same device name. Any placeholder unit with that name is dropped even if it
				// is a different object.
				if (!UnknownScanningUnit.getInstance().equals(scanningUnit) && !UnknownScanningUnit.getInstance()
						.getDeviceName().equals(scanningUnit.getDeviceName())) {
					scanningUnits.add(scanningUnit);
				}
			}
			// The active units go through the same filter as the passive ones above.
			scanningUnitIterator = survey.getRecording().activeScanningUnitIterator();
			while (scanningUnitIterator.hasNext()) {
				ScanningUnit scanningUnit = scanningUnitIterator.next();
				if (!UnknownScanningUnit.getInstance().equals(scanningUnit) && !UnknownScanningUnit.getInstance()
						.getDeviceName().equals(scanningUnit.getDeviceName())) {
					scanningUnits.add(scanningUnit);
				}

			}
		}
		return scanningUnits.iterator();
	}

	@Override
	public int countTotalMeasurements() {
		// The wifi and BLE totals are summed with plain int addition.
		return getWifiSupport().countMeasurements() + getBleSupport().countMeasurements();
	}

	@Override
	public int countTotalScannings() {
		return getWifiSupport().countScannings() + getBleSupport().countScannings();
	}

	@Override
	public Iterator<Measurement> allMeasurementsForDevice(ScanningUnit scanningUnit) {
		// The scanningUnit is captured by the anonymous subclass. iteratorFrom supplies each
		// survey's measurement iterator for that unit.
		return new CollatingIterator<Measurement, Survey>(findAll()) {

			@Override
			protected Iterator<Measurement> iteratorFrom(Survey survey) {
				return survey.getRecording().measurementIterator(scanningUnit);
			}

		};
	}

	@Override
	public SurveyRepositoryWifiRTS getWifiSupport() {
		return surveyRepositoryWifiRTS;
	}

	@Override
	public SurveyRepositoryBleRTS getBleSupport() {
		return surveyRepositoryBleRTS;
	}

}
