/*
 * Checks Scale conversions built from one known length in pixels, the NullScale returned for an
 * unknown value, and how scales outside the allowed range are limited and reported.
 */
package com.sellenia.survey.model.map.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import org.junit.Test;

public class ScaleTest {

    @Test
    public void scaleConvertsBetweenPixelsAndLengths() {
        // 500 px over 10 m gives 50 px per metre, so 100 px is 2 m, 3 m is 150 px and a foot
        // (0.3048 m) is 15.24 px.
        Scale scale = Scale.pixelsPerLength(500, Length.metres(10));
        assertEquals(50.0, scale.toPixelsPerMeter(), 1e-12);
        assertEquals(2.0, scale.fromPixelsToMeter(100).toMetres(), 1e-12);
        assertEquals(150, scale.fromLengthToPixels(Length.metres(3)));
        assertEquals(50.0 * 0.3048, scale.toPixelsPerLengthUnit(LengthUnit.FEET), 1e-9);
        assertTrue(scale.isDefined());
    }

    @Test
    public void unknownScaleIsTheNullScaleAndLimitsClamp() {
        assertSame(NullScale.getInstance(), Scale.pixelsPerMeter(Double.NaN));
        assertFalse(NullScale.getInstance().isDefined());
        // 2500 px per metre is expected to limit to MAX, and 0.01 px per metre to report BELOW.
        assertEquals(Scale.MAX, Scale.pixelsPerMeter(2500).limit());
        assertEquals(Scale.Limit.BELOW, Scale.checkLimit(Scale.pixelsPerMeter(0.01)));
    }
}
