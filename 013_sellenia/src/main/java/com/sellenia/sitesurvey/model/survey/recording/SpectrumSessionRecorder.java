/*
 * Collects spectra from one analyzer into a sliding time window and turns them into a measurement
 * session. Callers can ask isCompatibleWithSession before addSpectrum, which compares a new
 * spectrum's layout with the oldest one held. addSpectrum itself appends without checking, then
 * drops spectra from the front that fall out of the window. buildSession spans the earliest start
 * to the latest end of what is held.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.spectrum.SpectrumMeasurementSession;
import com.sellenia.sitesurvey.model.spectrum.SpectrumStorageType;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Optional;

public class SpectrumSessionRecorder {

    private final SpectrumAnalyzer spectrumAnalyzer;

    /**
     * Kept in insertion order; the head is the reference for compatibility checks and the
     * frequency interval of built sessions, and trimming only ever removes from the head.
     */
    private final LinkedList<Spectrum> spectrums = new LinkedList<>();

    public SpectrumSessionRecorder(SpectrumAnalyzer spectrumAnalyzer) {
        this.spectrumAnalyzer = spectrumAnalyzer;
    }

    public boolean isCompatibleWithSession(Spectrum spectrum) {
        // With nothing held yet, any spectrum is compatible; otherwise it must match the head's
        // overall range and, part by part in order, each part's range and measurement count.
        if (!spectrums.isEmpty()) {
            Spectrum first = spectrums.getFirst();
            if (!spectrum.getFrequencyInterval().equals(first.getFrequencyInterval())) {
                return false;
            }
            if (spectrum.getParts().size() != first.getParts().size()) {
                return false;
            }

            Iterator<SpectrumPart> specPartIt = spectrum.getParts().iterator();
            Iterator<SpectrumPart> firstPartIt = first.getParts().iterator();
            while (specPartIt.hasNext()) {
                SpectrumPart specPart = specPartIt.next();
                SpectrumPart firstPart = firstPartIt.next();
                if (!specPart.getFrequencyInterval().equals(firstPart.getFrequencyInterval())) {
                    return false;
                }
                if (specPart.getMeasurements().getMeasurementCount() != firstPart.getMeasurements().getMeasurementCount()) {
                    return false;
                }
            }
        }
        return true;
    }

    public void addSpectrum(Spectrum spectrum, long discardSpecrumsOlderThanMillis) {
        spectrums.add(spectrum);

        // Zero or negative keeps everything. Example: a new spectrum ending at 10,000 ms with a
        // 3,000 ms window sets the cutoff at 7,000, so a head starting at 6,999 is removed and one
        // starting at 7,000 stays. Trimming stops at the first spectrum that is not too old, and
        // once all before it are gone it can remove the just-added spectrum if that lasts longer
        // than the window.
        if (discardSpecrumsOlderThanMillis > 0) {
            long olderThan = spectrum.getTimeInterval().end().asJavaUtilDate().getTime()
                    - discardSpecrumsOlderThanMillis;
            while (!spectrums.isEmpty() && spectrums.getFirst().getTimeInterval().start().asJavaUtilDate().getTime() < olderThan) {
                spectrums.poll();
            }
        }
    }

    public SpectrumMeasurementSession buildSession() {
        // With nothing held, there is no session to build and null is returned.
        if (spectrums.isEmpty()) {
            return null;
        }
        Spectrum first = spectrums.getFirst();
        TimePoint from = first.getTimeInterval().start();
        TimePoint to = first.getTimeInterval().end();
        for (Spectrum spectrum : spectrums) {
            if (from == null || spectrum.getTimeInterval().start().isBefore(from)) {
                from = spectrum.getTimeInterval().start();
            }
            if (to == null || spectrum.getTimeInterval().end().isAfter(to)) {
                to = spectrum.getTimeInterval().end();
            }
        }
        // Passes the buffer list itself, not a copy made here, together with storage type NONE, an
        // empty list and no optional value.
        return new SpectrumMeasurementSession(TimeInterval.over(from, to),
                spectrumAnalyzer.getInformation(), first.getFrequencyInterval(), SpectrumStorageType.NONE,
                        Collections.emptyList(),
                        Optional.empty(), spectrums);
    }
}
