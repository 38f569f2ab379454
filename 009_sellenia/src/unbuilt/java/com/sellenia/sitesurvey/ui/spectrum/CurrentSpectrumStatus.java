/*
 * Tracks, for each frequency band, the latest spectrum and when it was accepted. Updates are
 * throttled to one per band every 400 ms, and a band counts as up to date while its data is no
 * older than three seconds. newSpectrum records the acceptance time on the calling thread but
 * stores the spectrum on the JavaFX thread. As a result, getUpToDateBands sees a spectrum only
 * after that queued update has run.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import com.domainlanguage.time.TimeSource;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorUtils;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CurrentSpectrumStatus {

    // Constants ----------------------------------------------------

    public static final FrequencyBand[] BANDS = new FrequencyBand[] { FrequencyBand.TWO, FrequencyBand.FIVE, FrequencyBand.SIX };
    private static final int UPDATE_INTERVAL_MS = 400;
    public static final int TIMEOUT_INTERVAL_MS = 3000;

    // Instance members --------------------------------------------------

    private final TimeSource timeSource;

    /**
     * Written only from tasks queued to the JavaFX thread.
     */
    private Map<FrequencyBand, Spectrum> latestSpectrum = new HashMap<>();

    private Map<FrequencyBand, Long> lastUpdateMs = new HashMap<>();

    // Constructors ----------------------------------------------

    public CurrentSpectrumStatus(TimeSource defaultTimeSource) {
        this.timeSource = defaultTimeSource;
    }

    // Instance methods ---------------------------------------------

    public boolean newSpectrum(Spectrum spectrum) {
        // Returns at the first band that is due for an update, so a spectrum covering several
        // bands is recorded for at most one of them per call.
        for (FrequencyBand band : InspectorUtils.getFrequencyBands(spectrum)) {
            if (shouldSpectrumBeUpdated(band)) {
                lastUpdateMs.put(band, timeSource.now().asJavaUtilDate().getTime());
                JavaFXUtil.runLaterInJfxThread(() -> latestSpectrum.put(band, spectrum));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the bands whose latest spectrum has not timed out.
     */
    public Set<FrequencyBand> getUpToDateBands() {
        Set<FrequencyBand> latestBands = new HashSet<>();
        for (FrequencyBand band : latestSpectrum.keySet()) {
            if (!hasSpectrumTimedOut(band)) {
                latestBands.add(band);
            }
        }
        return latestBands;
    }

    private boolean shouldSpectrumBeUpdated(FrequencyBand band) {
        long now = timeSource.now().asJavaUtilDate().getTime();
        // A band is due if it was never updated or if more than 400 ms have passed, e.g. last
        // update at 1000 with now at 1401.
        return !lastUpdateMs.containsKey(band) || (now - lastUpdateMs.get(band)) > UPDATE_INTERVAL_MS;
    }

    private boolean hasSpectrumTimedOut(FrequencyBand band) {
        Spectrum spectrum = latestSpectrum.get(band);
        if (spectrum == null) {
            return true;
        }
        long now = timeSource.now().asJavaUtilDate().getTime();
        // Age is measured from the sweep end time, not from when the spectrum arrived. For
        // example, a sweep ending at 10000 is still fresh at 13000 and has timed out at 13001.
        return (now - spectrum.getSweepEnd().getTime()) > TIMEOUT_INTERVAL_MS;
    }

}
