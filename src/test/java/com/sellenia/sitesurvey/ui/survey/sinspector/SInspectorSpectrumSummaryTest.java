/*
 * Tests how the spectrum summary places a sweep into time bins and how it keeps that data when the
 * window moves. Each test starts from a window beginning at 0 ms, pushes one sweep at a fixed
 * level, and compares the shown level of the bins. A bin with no data serves as the empty
 * reference: bins equal to it hold nothing, and unequal bins hold the sweep.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.spectrum.DefaultSpectrumPart;
import com.sellenia.sitesurvey.model.spectrum.DefaultSpectrumPowerMeasurements;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.SimpleObjectProperty;

import org.junit.Before;
import org.junit.Test;

/** A 10 s window of ten 1 s time bins over the 2.4 GHz band, read back one time bin at a time. */
public class SInspectorSpectrumSummaryTest {

    private SInspectorSpectrumSummary summary;

    @Before
    public void tenSecondsInTenBins() {
        RunningProgram.startToolkit();
        summary = new SInspectorSpectrumSummary(FrequencyBand.TWO,
                new SimpleObjectProperty<>(SInspectorUtils.getWholeFrequencyIntervalByBand(FrequencyBand.TWO)));
        // Ten time bins over 10 000 ms give 1 000 ms per bin.
        summary.setResolution(10, 10, 10_000);
        // With the window starting at 0, bin 0 covers 0 to 1 000 ms and bin 9 covers 9 000 to 10
        // 000 ms.
        summary.updateFromTime(0);
    }

    @Test
    public void aSpectrumEndingAtTheWindowEndIsShownInTheNewestBinOnly() {
        // A sweep from 9 000 to 10 000 ms fills bin 9 only; bin 0 and bin 5 stay empty and equal.
        summary.pushSpectrum(sweep(9_000, 10_000), Optional.empty());

        assertNotEquals(bin(5), bin(9));
        assertEquals(bin(5), bin(0));
    }

    @Test
    public void scrollingTheWindowBackOneBinKeepsTheDataOfTheOldFirstBin() {
        // A sweep from 0 to 500 ms falls in bin 0; moving the start to -1 000 ms shifts it into
        // bin 1, and the new bin 0 is empty.
        summary.pushSpectrum(sweep(0, 500), Optional.empty());

        summary.updateFromTime(-1_000);

        assertNotEquals(bin(5), bin(1));
        assertEquals(bin(5), bin(0));
    }

    /** The shown level of a time bin, mid band. */
    private byte bin(int timeBin) {
        return summary.getSummaryAt(timeBin, 4, true);
    }

    /** One sweep of 2410 to 2470 MHz at -50 dBm, over the given milliseconds. */
    private static Spectrum sweep(long fromMillis, long toMillis) {
        // Sixty levels, one for each 1 MHz step from 2410 to 2470 MHz, all at the compact form of
        // -50 dBm.
        byte[] levels = new byte[60];
        Arrays.fill(levels, Power.convertDbmToCompact(-50));
        FrequencyInterval frequencies = new FrequencyInterval(Frequency.megaHertz(2410), Frequency.megaHertz(2470));
        return new Spectrum(TimeInterval.closed(TimePoint.from(fromMillis), TimePoint.from(toMillis)), frequencies,
                List.of(new DefaultSpectrumPart(frequencies, Frequency.megaHertz(1), 0,
                        new DefaultSpectrumPowerMeasurements(levels))));
    }
}
