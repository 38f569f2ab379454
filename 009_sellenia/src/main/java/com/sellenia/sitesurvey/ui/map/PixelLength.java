/*
 * Wraps a distance in screen pixels as an immutable value with a plain text form ("12.5 px") and a
 * form shaped by a caller's NumberFormat.
 */
package com.sellenia.sitesurvey.ui.map;

import java.text.NumberFormat;

public class PixelLength {

    private final double pixels;

    public PixelLength(double pixels) {
        this.pixels = pixels;
    }

    public double getPixels() {
        return pixels;
    }

    public String toString(NumberFormat format) {
        return format.format(pixels);
    }

    @Override
    public int hashCode() {
        return 97;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        final PixelLength other = (PixelLength)obj;
        // Compares with primitive ==, so a NaN length never equals another, while 0.0 and -0.0 are
        // equal.
        return other.pixels == this.pixels;
    }

    @Override
    public String toString() {
        return Double.toString(pixels) + " px";
    }

}
