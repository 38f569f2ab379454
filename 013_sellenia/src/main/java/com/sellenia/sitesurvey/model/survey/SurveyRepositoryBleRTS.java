/*
 * Adapts the generic survey-repository support to BLE. Each hook reaches a survey's recording
 * through its BLE part to find, replace or remove measurements and tracks, and the inherited
 * methods combine those hooks across surveys. The track lookups and counts walk every survey the
 * repository holds, so their cost grows with the number of surveys and tracks.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.survey.recording.Recording;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class SurveyRepositoryBleRTS
    extends SurveyRepositoryRadioTechnologySupport<BleDeviceMeasurement, BleAdapterInformation, BleTrack> {

    public SurveyRepositoryBleRTS(SurveyRepository surveyRepository) {
        super(surveyRepository);
    }

    @Override
    public void replaceAccessPointMeasurements(Recording recording, Map<BleDeviceMeasurement, BleDeviceMeasurement> originalToReplacement) {
        recording.getBlePart().replaceAccessPointMeasurements(originalToReplacement);
    }

    @Override
    protected Iterator<BleDeviceMeasurement> findAccessPointMeasurements(Survey survey, BleAdapterInformation scanningUnit) {
        return survey.getRecording().getBlePart().findAccessPointMeasurements(scanningUnit);
    }

    @Override
    protected Iterable<BleAdapterInformation> passiveScanningUnitIterator(Survey survey) {
        return Elements.of(survey.getRecording().getBlePart().passiveScanningUnitIterator());
    }

    @Override
    public void removeTrack(Recording recording, BleAdapterInformation scanningUnit) {
        recording.getBlePart().removeTrack(scanningUnit);
    }

    /**
     * Copies every BLE track of every listed survey into a list before streaming. The returned
     * stream therefore reflects the surveys present at call time, not the later contents of the
     * repository.
     */
    @Override
    public Stream<BleTrack> allTracks() {
        List<BleTrack> trackList = new ArrayList<>();

        this.surveyRepository.listAll().stream().forEach(survey -> {
            for (BleTrack track : Elements.of(survey.getRecording().getBlePart().trackIterator())) {
                trackList.add(track);
            }
        });

        return trackList.stream();
    }

    /**
     * Linear search in listAll order that returns the first survey with a BLE track equal to the
     * given one, so the match depends on BleTrack.equals. Returns null when no survey holds the
     * track.
     */
    @Override
    public Survey getSurveyFor(BleTrack track) {
        for (Survey survey : this.surveyRepository.listAll()) {
            for (BleTrack t : Elements.of(survey.getRecording().getBlePart().trackIterator())) {
                if (t.equals(track)) {
                    return survey;
                }
            }
        }

        return null;
    }

    /**
     * Sums the per-survey BLE measurement counts; an empty repository yields 0.
     */
    public int countMeasurements()  {
        return surveyRepository
            .stream().mapToInt(survey -> survey.getRecording().getBlePart().getMeasurementCount())
            .sum();
    }

    public int countScannings()  {
        return surveyRepository
            .stream().mapToInt(survey -> survey.getRecording().getBlePart().getScanningCount())
            .sum();
    }
}
