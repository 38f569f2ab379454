/*
 * Checks the physical quantity types: power in dBm and milliwatts, lengths in metres and feet, the
 * unknown power and length values, and the joining of frequency intervals.
 */
package com.sellenia.wifi.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuantitiesTest {

    @Test
    public void powerConvertsBetweenDbmAndWatts() throws Exception {
        // 0 dBm is 1 mW, and 100 mW is 10·log10(100) = 20 dBm.
        assertEquals(1.0, Power.dBm(0).toMilliWatts(), 1e-12);
        assertEquals(20.0, Power.milliWatts(100).dBmValue(), 1e-9);
        // assertSame expects dBm to return one shared instance for equal values, whether the value
        // is given as an int or a double.
        assertSame(Power.dBm(-70), Power.dBm(-70.0));
        // Subtracting -3 dB adds 3 dB, so -70 dBm becomes -67 dBm.
        assertEquals(-67.0, Power.dBm(-70).minus(Decibel.valueOf(-3)).dBmValue(), 1e-9);
        assertEquals(Power.dBm(-70.5), Power.parse("-70.5 dBm"));
        assertTrue(Power.dBm(-80).isBelow(Power.dBm(-70)));
        assertFalse(UnknownPower.getInstance().isKnown());
        // Unknown power is expected to sort below any known power, even -200 dBm.
        assertTrue(UnknownPower.getInstance().compareTo(Power.dBm(-200)) < 0);
    }

    @Test
    public void lengthsConvertBetweenUnits() {
        assertEquals(0.3048, Length.feets(1).toMetres(), 1e-12);
        // 3.048 m divided by 0.3048 m per foot is 10 ft.
        assertEquals(10.0, LengthUnit.FEET.convertFromMeters(Length.metres(3.048)), 1e-9);
        assertEquals(Length.metres(2.0), LengthUnit.METERS.convertToMeters(2.0));
        // 1 m is about 3.2808 ft and is expected rounded to 3.28.
        assertEquals(3.28, LengthUnit.FEET.getRoundedLengthUnitValue(LengthUnit.FEET, Length.metres(1)), 1e-12);
        assertFalse(UnknownLength.getInstance().isKnown());
        assertEquals(UnknownLength.getInstance(), new UnknownLength());
    }

    @Test
    public void overlappingFrequencyIntervalsJoinIntoOne() {
        FrequencyInterval low = new FrequencyInterval(Frequency.megaHertz(2400), Frequency.megaHertz(2440));
        FrequencyInterval touching = new FrequencyInterval(Frequency.megaHertz(2440), Frequency.megaHertz(2485));
        FrequencyInterval apart = new FrequencyInterval(Frequency.megaHertz(5150), Frequency.megaHertz(5250));
        // The input is out of order; the touching intervals 2400-2440 and 2440-2485 MHz merge into
        // 2400-2485, the 5 GHz interval stays separate, and the result comes back ordered by its
        // low end.
        assertEquals(java.util.Arrays.asList(new FrequencyInterval(Frequency.megaHertz(2400), Frequency.megaHertz(2485)), apart),
                new java.util.ArrayList<>(FrequencyInterval.joinIntervals(java.util.Arrays.asList(apart, touching, low))));
        // A 20 MHz span centred on 2210 MHz starts half the span below the centre, at 2200 MHz.
        assertEquals(2200e6, FrequencyInterval.createFromCenterFrequencyAndSpan(Frequency.megaHertz(2210), Frequency.megaHertz(20)).low().getValue(), 1e-3);
    }
}
