/*
 * Builds synthetic spectrum sweeps from anonymous implementations of SpectrumSweep, SpectrumPart
 * and SpectrumPowerMeasurements, and feeds them to SpectrumStatisticsCalculator for the 2.4 GHz
 * band. The calculator is expected to report, per channel, the share of added sweeps that lie
 * above the threshold. remove must take back out a sweep given as the same instance that was
 * added. The compact byte form of Power is checked separately for its half-decibel resolution.
 */
package com.sellenia.modelservice.spectrum.statistics;

import static org.junit.Assert.assertEquals;

import com.sellenia.fraction.Percentage;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.modelservice.spectrum.SpectrumPowerMeasurements;
import com.sellenia.modelservice.spectrum.SpectrumSweep;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Channel utilization of the spectrum inspector: sweeps kept in the compact power form, summed per
 * channel against the -62 dBm utilization threshold.
 */
public class SpectrumStatisticsCalculatorTest {

    /**
     * The band is 100 MHz wide; at a 1 MHz step that is the 100 samples the compact array holds.
     */
    private static final FrequencyInterval BAND = new FrequencyInterval(Frequency.megaHertz(2400), Frequency.megaHertz(2500));

    /** A sweep over 2400-2500 MHz in 1 MHz steps, every step at the given power. */
    private static SpectrumSweep sweepAt(double dbm) {
        // One compact byte per step, every byte at the same power.
        byte[] compact = new byte[100];
        Arrays.fill(compact, Power.convertDbmToCompact(dbm));
        // Each accessor returns the same array instance, with no copy.
        SpectrumPowerMeasurements measurements = new SpectrumPowerMeasurements() {
            public int getMeasurementCount() { return compact.length; }
            public byte[] getMeasurementsCompacted() { return compact; }
        };
        SpectrumPart part = new SpectrumPart() {
            public FrequencyInterval getFrequencyInterval() { return BAND; }
            public Frequency getStepResolution() { return Frequency.megaHertz(1); }
            // A 1000 ns dwell per step; the asserts do not depend on it.
            public long getStepDwellTimeNanos() { return 1000; }
            public SpectrumPowerMeasurements getMeasurements() { return measurements; }
        };
        return new SpectrumSweep() {
            public FrequencyInterval getFrequencyInterval() { return BAND; }
            public List<SpectrumPart> getParts() { return Collections.singletonList(part); }
        };
    }

    @Test
    public void channelIsUtilizedInTheSweepsAboveThresholdAndRemoveUndoesAdd() {
        SpectrumStatisticsCalculator calculator = new SpectrumStatisticsCalculator(FrequencyBand.TWO);
        Channel six = Channel.fromNumber(6);
        // The loud sweep is kept in a variable so that remove later gets the very object that was
        // added.
        SpectrumSweep loud = sweepAt(-50);
        calculator.add(loud);
        calculator.add(sweepAt(-100));

        Map<Channel, Percentage> utilization = calculator.getUtilizationForChannels(Collections.singleton(six));
        // One of the two sweeps is above -62 dBm (-50) and the other is below it (-100), so
        // utilization is 1 of 2 = 0.5.
        assertEquals(0.5, utilization.get(six).getValue(), 1e-9);

        calculator.remove(loud);
        // After removal only the quiet sweep counts, so utilization is 0.0, and channel 6 is still
        // present in the result map.
        assertEquals(0.0, calculator.getUtilizationForChannels(Collections.singleton(six)).get(six).getValue(), 1e-9);
    }

    @Test
    public void compactFormKeepsSpectrumPowersToHalfDecibel() {
        // -87.6 dBm comes back as -87.5, a half-decibel step, through the byte form.
        assertEquals(-87.5, Power.convertCompactToDbmDouble(Power.convertDbmToCompact(-87.6)), 1e-9);
        // -20 already lies on the half-decibel grid, so it survives exactly through Power.compact
        // as well.
        assertEquals(-20.0, Power.compact(Power.convertDbmToCompact(-20)).dBmValue(), 1e-9);
    }
}
