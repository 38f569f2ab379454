/*
 * Shared helpers for color interpolators. Channel values are blended through LinearInterpolation,
 * either as doubles or rounded to ints, and alpha is handled as a 0..255 integer for both AWT and
 * JavaFX colors. Subclasses implement interpolate2 and call these helpers once per channel.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.math.LinearInterpolation;

import java.awt.Color;

public abstract class AbstractColorInterpolator implements ColorInterpolator {

    public int interpolateToInt(double fraction, double start, double end) {
        // Math.round turns a blended value of 127.5 into 128.
        return (int)Math.round(new LinearInterpolation(start, end).interpolate(fraction));
    }

    public double interpolateDouble(double fraction, double start, double end) {
        return new LinearInterpolation(start, end).interpolate(fraction);
    }

    public int interpolateAlpha(double fraction, Color source, Color target) {
        return interpolateToInt(fraction, source.getAlpha(), target.getAlpha());
    }

    public int interpolateAlpha(double fraction, javafx.scene.paint.Color source, javafx.scene.paint.Color target) {
        // JavaFX opacity runs from 0 to 1, so it is scaled to the 0..255 AWT alpha range; callers
        // divide by 255.0 to get an opacity back.
        return interpolateToInt(fraction, source.getOpacity() * 255, target.getOpacity() * 255);
    }

    /**
     * Equality depends only on the concrete class: two instances of one class are equal, and a
     * subclass never equals its parent.
     */
    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object.getClass().equals(getClass())) {
        	return true;
        }
        return false;
    }
}
