/*
 * Narrows a wrapped survey measurement service to given survey track ids per radio technology.
 * allSurveys streams the wrapped surveys for one technology and keeps those whose track id is in
 * that technology's set. The per-track measurement calls return the wrapped results only for ids
 * found in any technology's set, and an empty iterator otherwise. Calls not overridden here are
 * forwarded unfiltered by the proxy base.
 */
package com.sellenia.modelservice.imp;

import com.sellenia.modelservice.BleSignalStrengthMeasurement;
import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.Survey;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.visualization.RadioTechnology;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Spliterators;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * The surveys of the wrapped service whose survey track ids are given for their radio technology,
 * and the measurements of those survey tracks only.
 */
public class SurveyMeasurementServiceSubset extends SurveyMeasurementServiceProxy {

    /**
     * Held by reference, not copied, so later changes to the map or to its sets change what this
     * subset lets through.
     */
    private final Map<RadioTechnology, Set<UUID>> surveyTrackIds;

    public SurveyMeasurementServiceSubset(SurveyMeasurementService original, Map<RadioTechnology, Set<UUID>> surveyTrackIds) {
        super(original);
        this.surveyTrackIds = surveyTrackIds;
    }

    @Override
    public SurveyMeasurementService getSurveyMeasurementServiceSubset(Map<RadioTechnology, Set<UUID>> idsByRadioTechnology) {
        // Wraps this subset rather than the original service, so a nested subset yields only
        // tracks allowed by both id maps.
        return new SurveyMeasurementServiceSubset(this, idsByRadioTechnology);
    }

    @Override
    public Iterator<Survey> allSurveys(RadioTechnology technology) {
        // A technology missing from the map gets an empty set, so allSurveys returns no surveys
        // for it instead of failing.
        Set<UUID> ids = surveyTrackIds.getOrDefault(technology, Collections.emptySet());
        // Turns the wrapped iterator into a sequential stream of unknown size so it can be
        // filtered lazily. Surveys are pulled from the wrapped service only as the returned
        // iterator is walked.
        Stream<Survey> surveys = StreamSupport.stream(Spliterators.spliteratorUnknownSize(original.allSurveys(technology), 0), false);
        return surveys.filter(survey -> ids.contains(survey.getSurveyTrackId())).iterator();
    }

    @Override
    public Iterator<SignalStrengthMeasurement> allWifiSignalStrengthMeasurements(UUID surveyTrackId) {
        // A track id is allowed if any technology's set holds it. A Wi-Fi call for a track listed
        // only under another technology therefore still returns the wrapped measurements.
        return contains(surveyTrackId) ? original.allWifiSignalStrengthMeasurements(surveyTrackId) : Collections.emptyIterator();
    }

    @Override
    public Iterator<Scanning> allWifiScannings(UUID surveyTrackId) {
        return contains(surveyTrackId) ? original.allWifiScannings(surveyTrackId) : Collections.emptyIterator();
    }

    @Override
    public Iterator<BleSignalStrengthMeasurement> allBleSignalStrengthMeasurements(UUID surveyTrackId) {
        return contains(surveyTrackId) ? original.allBleSignalStrengthMeasurements(surveyTrackId) : Collections.emptyIterator();
    }

    private boolean contains(UUID surveyTrackId) {
        // Scans every technology's set on each call. With sets for two technologies, a track found
        // in either one counts as contained.
        return surveyTrackIds.values().stream().anyMatch(ids -> ids.contains(surveyTrackId));
    }
}
