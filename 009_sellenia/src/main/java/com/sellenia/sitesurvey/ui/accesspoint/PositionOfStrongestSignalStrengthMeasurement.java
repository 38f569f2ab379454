/*
 * Estimates where an access point is from the route position of its strongest qualifying
 * measurement, and gathers RSSI data points per radio for selected access points. The constructor
 * scans the calibration and testing tracks of every survey once and keeps the best valid candidate
 * for each access point measurement key. estimatePosition and getMaximumRadioDataForAp only read
 * that map afterwards. getMaximumRadioDataForAp also makes a second pass over the same kind of
 * tracks, filling one AccessPointRssiData per chosen radio with points on that radio's best map.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointMaximumRadioRssiDataGenerator.AccessPointRssiData;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.physics.Power;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PositionOfStrongestSignalStrengthMeasurement implements IAccessPointPositionEstimator {

    private final Power threshold;
    /**
     * Holds the best candidate seen for each access point measurement key; it is filled only
     * during construction and then read by the lookup methods.
     */
    private final Map<AccessPointMeasurement, PositionCandidate> candidates = new HashMap<AccessPointMeasurement, PositionCandidate>();

    /**
     * All scanning happens here, so surveys added to the repository later are not reflected until
     * a new estimator is built.
     */
    public PositionOfStrongestSignalStrengthMeasurement(final Power threshold, final SurveyRepository surveys) {
        this.threshold = threshold;

        final Specification<Track> specification = new CalibrationOrTestingTrackSpecification();
        for (Survey survey : surveys.listAll()) {
            for (Track track : Elements.of(survey.getRecording().trackIterator())) {
                if (specification.matches(track)) {
                    ScanningUnit scanningUnit = track.getScanningUnit();
                    evaluateMeasurementsIn(survey, scanningUnit);
                }
            }
        }
    }

    private boolean containsExistingCandidate(Measurement measurement) {
        return candidates.containsKey(measurement.getAccessPointMeasurement());
    }

    /**
     * Walks the access point's measurement keys in stream order and keeps whichever stored
     * candidate beats the running best. Because a positionless candidate never wins, the result is
     * null when none of them has a position. Example: keys A and B are both positioned and B's
     * measurement is stronger by isStrongerThan, so A is taken first and then replaced by B.
     */
    private PositionCandidate findBestCandidateFrom(AccessPoint accessPoint) {
        PositionCandidate bestCandidate = null;
        List<AccessPointMeasurement> accessPointMeasurements = accessPoint.accessPointMeasurements().collect(Collectors.toList());
        for (AccessPointMeasurement accessPointMeasurement : accessPointMeasurements) {
            if (candidates.containsKey(accessPointMeasurement)) {
                PositionCandidate candidate = candidates.get(accessPointMeasurement);
                if (candidate.isBetterThan(bestCandidate)) {
                    bestCandidate = candidate;
                }
            }
        }
        return bestCandidate;
    }

    /**
     * Makes the same selection as findBestCandidateFrom but returns the winning key instead of its
     * candidate, so the caller can resolve the radio that key belongs to.
     */
    private AccessPointMeasurement findBestRadioFromCandidates(AccessPoint accessPoint) {
        PositionCandidate bestCandidate = null;
        AccessPointMeasurement bestRadioMeasurement = null;
        List<AccessPointMeasurement> accessPointMeasurements = accessPoint.accessPointMeasurements().collect(Collectors.toList());
        for (AccessPointMeasurement accessPointMeasurement : accessPointMeasurements) {
            if (candidates.containsKey(accessPointMeasurement)) {
                PositionCandidate candidate = candidates.get(accessPointMeasurement);
                if (candidate.isBetterThan(bestCandidate)) {
                    bestCandidate = candidate;
                    bestRadioMeasurement = accessPointMeasurement;
                }
            }
        }
        return bestRadioMeasurement;
    }

    /**
     * Feeds every measurement the survey holds for this scanning unit into evaluateMeasurement.
     */
    private void evaluateMeasurementsIn(Survey survey, ScanningUnit scanningUnit) {
        Iterator<Measurement> iterator = survey.measurementIterator(scanningUnit);
        while (iterator.hasNext()) {
            Measurement measurement = iterator.next();
            evaluateMeasurement(measurement, survey);
        }
    }

    /**
     * Second-pass counterpart of evaluateMeasurementsIn: each measurement of the scanning unit is
     * offered to the RSSI maps instead of the candidate map.
     */
    private void getMaximumRadioMeasurements(Survey survey, ScanningUnit scanningUnit, Map<Radio, AccessPointRssiData> rssiDataMap, Map<AccessPointMeasurement, Radio> measurementRadio) {
        Iterator<Measurement> iterator = survey.measurementIterator(scanningUnit);
        while (iterator.hasNext()) {
            Measurement measurement = iterator.next();
            getAccessPointRssiDataForMeasurement(measurement, survey, rssiDataMap, measurementRadio);
        }
    }

    private void getAccessPointRssiDataForMeasurement(Measurement measurement, Survey survey, Map<Radio, AccessPointRssiData> rssiDataMap, Map<AccessPointMeasurement, Radio> measurementRadio) {
        // Only measurements whose key was assigned to a chosen radio are used; this pass applies
        // no threshold, route-time or channel check.
        if (measurement == null || measurement.getAccessPointMeasurement() == null || !measurementRadio.keySet().contains(measurement.getAccessPointMeasurement())) {
            return;
        }
        Radio radio = measurementRadio.get(measurement.getAccessPointMeasurement());
        if (radio == null || !rssiDataMap.keySet().contains(radio)) {
            return;
        }
        PositionCandidate candidate = new PositionCandidate(survey, measurement);
        Position positionForMeasurement = candidate.getPosition();
        // Measurements without a route position cannot be plotted.
        if (positionForMeasurement == NullPosition.INSTANCE) {
            return;
        }
        AccessPointRssiData rssiData = rssiDataMap.get(radio);
        // This is an identity comparison: points are added only when they lie on the very map
        // object chosen for this radio, which is its best candidate's map.
        if (positionForMeasurement.getMap() != rssiData.getMap()) {
            return;
        }
        // Each data point is the route point plus the signal strength in dBm.
        rssiData.addNewDataPoint(positionForMeasurement.getPoint(), measurement.getStationMeasurement().getSignalStrength().dBmValue());
    }

    /**
     * Invalid measurements are dropped. The first valid measurement for a key is stored even if it
     * has no position. A later one replaces it only if it has a position and isStrongerThan
     * reports it stronger than the stored one.
     */
    private void evaluateMeasurement(Measurement measurement, Survey survey) {
        PositionCandidate candidate = new PositionCandidate(survey, measurement);
        if (!candidate.isValid(threshold)) {
            return;
        }
        if (containsExistingCandidate(measurement)) {
            if (candidate.isBetterThan(existingCandidate(measurement))) {
                candidates.put(measurement.getAccessPointMeasurement(), candidate);
            }
        } else {
            candidates.put(measurement.getAccessPointMeasurement(), candidate);
        }
    }

    private PositionCandidate existingCandidate(Measurement measurement) {
        return candidates.get(measurement.getAccessPointMeasurement());
    }

    /**
     * Second pass over all surveys: the measurements of the scanning unit of each calibration or
     * testing track are routed into rssiDataMap through measurementRadio.
     */
    private void getRssiDataForRadio(SurveyRepository surveys, Map<Radio, AccessPointRssiData> rssiDataMap, AccessPointRepository aps, Map<AccessPointMeasurement, Radio> measurementRadio) {
        final Specification<Track> specification = new CalibrationOrTestingRssiTrackSpecification();
        for (Survey survey : surveys.listAll()) {
            for (Track track : Elements.of(survey.getRecording().trackIterator())) {
                if (specification.matches(track)) {
                    ScanningUnit scanningUnit = track.getScanningUnit();
                    getMaximumRadioMeasurements(survey, scanningUnit, rssiDataMap, measurementRadio);
                }
            }
        }
    }

    /**
     * Returns NullPosition when no stored candidate for this access point has a position;
     * otherwise returns the route position of the best one.
     */
    @Override
    public Position estimatePosition(AccessPoint accessPoint) {
        Position position = NullPosition.INSTANCE;
        PositionCandidate candidate = findBestCandidateFrom(accessPoint);
        if (candidate != null) {
            position = candidate.getPosition();
        }
        return position;
    }

    /**
     * Each selected access point with a positioned best candidate is handled in turn. The radio
     * that owns its winning key gets an empty data set bound to that candidate's map, and every
     * key of that radio is mapped to it. Access points whose winning key resolves to no radio are
     * skipped. Only then does the second pass run, so the lookup maps are complete before any
     * measurement is routed.
     */
    public Map<Radio, AccessPointRssiData> getMaximumRadioDataForAp(SurveyRepository surveys, List<AccessPoint> selectedAPsInEditor, AccessPointRepository aps) {
        Map<Radio, AccessPointRssiData> rssiDataByRadio = new HashMap<Radio, AccessPointRssiData>();
        Map<AccessPointMeasurement, Radio> measurementRadio = new HashMap<AccessPointMeasurement, Radio>();
        for (AccessPoint ap : selectedAPsInEditor) {
            PositionCandidate bestCandidate = findBestCandidateFrom(ap);
            if (bestCandidate == null) {
                continue;
            }
            AccessPointMeasurement bestSpotCandidate = findBestRadioFromCandidates(ap);
            WifiRadio bestRadio = aps.findRadioFor(bestSpotCandidate);
            if (bestRadio == null) {
                continue;
            }
            // If two selected access points resolve to the same radio, the later one overwrites
            // its data set.
            rssiDataByRadio.put(bestRadio, new AccessPointRssiData(bestCandidate.getPosition().getMap()));
            addApMeasurementsToMap(measurementRadio, bestRadio, bestRadio.accessPointMeasurements().collect(Collectors.toList()));
        }
        getRssiDataForRadio(surveys, rssiDataByRadio, aps, measurementRadio);
        return rssiDataByRadio;
    }

    private void addApMeasurementsToMap(Map<AccessPointMeasurement, Radio> measurementRadio, Radio bestRadio, List<AccessPointMeasurement> apMeasurements) {
        for (AccessPointMeasurement measurement : apMeasurements) {
            measurementRadio.put(measurement, bestRadio);
        }
    }
}
