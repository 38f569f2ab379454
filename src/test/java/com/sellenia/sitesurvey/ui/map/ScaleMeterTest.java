package com.sellenia.sitesurvey.ui.map;

import static org.junit.Assert.assertEquals;

import com.sellenia.commons.geometry.Point;
import com.sellenia.wifi.physics.Length;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Setting a map's scale: the scale tool pulls the meter over a known distance on the map and the
 * length the user enters turns the meter's pixels into the map's pixels per metre; the scale
 * layers follow every change of the meter.
 */
public class ScaleMeterTest {

    @Test
    public void aMeasuredLineAndItsLengthGiveTheScale() {
        ScaleMeter meter = new ScaleMeter();
        AtomicInteger updates = new AtomicInteger();
        meter.addListener(updates::incrementAndGet);

        meter.startFrom(new Point<>(100.0, 100.0));
        assertEquals(0, meter.getLengthInPixels().getPixels(), 0);
        meter.pullTo(new Point<>(400.0, 500.0));
        assertEquals(500, meter.getLengthInPixels().getPixels(), 1e-9);

        meter.setScaleToCurrentPixelsPer(Length.metres(10));
        assertEquals(50, meter.getScale().toPixelsPerMeter(), 1e-9);
        assertEquals(10, meter.getLengthInMeters().toMetres(), 1e-9);
        assertEquals(3, updates.get());
    }

    @Test
    public void theScaleStaysWithinItsLimitsAndAZeroLengthKeepsIt() {
        ScaleMeter meter = new ScaleMeter();
        meter.startFromEndTo(new Point<>(0.0, 0.0), new Point<>(5000.0, 0.0));
        meter.setScaleToCurrentPixelsPer(Length.metres(1));
        assertEquals(1000, meter.getScale().toPixelsPerMeter(), 1e-9);

        meter.setScaleToCurrentPixelsPer(Length.metres(0));
        assertEquals(1000, meter.getScale().toPixelsPerMeter(), 1e-9);
    }
}
