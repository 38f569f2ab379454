/*
 * Wi-Fi counterpart of the generic support. Its hooks call the recording itself, not a
 * technology-specific part, and it adds MAC address queries. findAllMACAddresses walks each
 * survey's passive scanning units and collects the MAC of every access point measurement into a
 * set. A MAC seen by several units or surveys therefore counts once.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class SurveyRepositoryWifiRTS
    extends SurveyRepositoryRadioTechnologySupport<AccessPointMeasurement, ScanningUnit, Track> {

    public SurveyRepositoryWifiRTS(SurveyRepository surveyRepository) {
        super(surveyRepository);
    }

    @Override
    public void replaceAccessPointMeasurements(Recording recording, Map<AccessPointMeasurement, AccessPointMeasurement> originalToReplacement) {
        recording.replaceAccessPointMeasurements(originalToReplacement);
    }

    /**
     * Same traversal as the base class's findAllAccessPointMeasurements, but keeps only each
     * measurement's MAC. Returns a new set, empty when there are no surveys.
     */
    public Set<MACAddress> findAllMACAddresses()  {
        Set<MACAddress> macAddresses = new HashSet<>();

        for (Survey survey : Elements.of(this.surveyRepository.findAll())) {
            for (ScanningUnit scanningUnit : Elements.of(survey.getRecording().passiveScanningUnitIterator())) {
                Iterator<AccessPointMeasurement> accessPointMeasurementIterator = survey.getRecording().findAccessPointMeasurements(scanningUnit);
                while (accessPointMeasurementIterator.hasNext()) {
                    macAddresses.add(accessPointMeasurementIterator.next().getMac());
                }
            }
        }

        return macAddresses;
    }

    /**
     * Rebuilds the full MAC set on every call. For example, two measurements with the same MAC in
     * two surveys give 1.
     */
    public int countUniqueMacAddresses()  {
        return findAllMACAddresses().size();
    }

    @Override
    protected Iterator<AccessPointMeasurement> findAccessPointMeasurements(Survey survey, ScanningUnit scanningUnit) {
        return survey.getRecording().findAccessPointMeasurements(scanningUnit);
    }

    @Override
    protected Iterable<ScanningUnit> passiveScanningUnitIterator(Survey survey) {
        return Elements.of(survey.getRecording().passiveScanningUnitIterator());
    }

    @Override
    public void removeTrack(Recording recording, ScanningUnit scanningUnit) {
        recording.removeTrack(scanningUnit);
    }

    /**
     * Collects all Wi-Fi tracks of the listed surveys eagerly into a list, so the stream is a
     * snapshot taken at call time.
     */
    @Override
    public Stream<Track> allTracks() {
        List<Track> trackList = new ArrayList<>();

        this.surveyRepository.listAll().stream().forEach(survey -> {
            for (Track track : Elements.of(survey.getRecording().trackIterator())) {
                trackList.add(track);
            }
        });

        return trackList.stream();
    }

    /**
     * Returns the first survey, in listAll order, whose recording has a track equal to the given
     * one, or null when none has.
     */
    @Override
    public Survey getSurveyFor(Track track) {
        for (Survey survey : this.surveyRepository.listAll()) {
            for (Track t : Elements.of(survey.getRecording().trackIterator())) {
                if (t.equals(track)) {
                    return survey;
                }
            }
        }

        return null;
    }

    /**
     * Total over all surveys; 0 for an empty repository.
     */
    public int countMeasurements()  {
        return surveyRepository
            .stream().mapToInt(survey -> survey.getRecording().getMeasurementCount())
            .sum();
    }

    public int countScannings()  {
        return surveyRepository
            .stream().mapToInt(survey -> survey.getRecording().getScanningCount())
            .sum();
    }
}
