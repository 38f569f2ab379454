/*
 * Blends two colors channel by channel in RGB space. AWT colors are blended as 0..255 integers
 * with rounding. JavaFX colors are blended as 0..1 doubles, except alpha, which goes through the
 * shared 0..255 integer helper and is divided back by 255.0.
 */
package com.sellenia.accesspoint;

import java.awt.Color;

public class RgbColorInterpolator extends AbstractColorInterpolator {
    /**
     * Shared stateless instance; equality depends only on the class.
     */
    public static final ColorInterpolator INSTANCE = new RgbColorInterpolator();

    @Override
    public Color interpolate2(Color source, Color target, double fraction) {
        // The AWT constructor takes ints in 0..255 and throws IllegalArgumentException outside
        // that range.
        return new Color(
                interpolateRed(source, target, fraction),
                interpolateGreen(source, target, fraction),
                interpolateBlue(source, target, fraction),
                interpolateAlpha(fraction, source, target));
    }

    @Override
    public javafx.scene.paint.Color interpolate2(javafx.scene.paint.Color source, javafx.scene.paint.Color target, double fraction) {
        // Opacity passes through an integer, so it lands on steps of 1/255. Red, green and blue
        // stay unrounded doubles.
        return new javafx.scene.paint.Color(
                interpolateRed2(source, target, fraction),
                interpolateGreen(source, target, fraction),
                interpolateBlue(source, target, fraction),
                interpolateAlpha(fraction, source, target) / 255.0);
    }

    private int interpolateRed(Color source, Color target, double fraction) {
        return interpolateToInt(fraction, source.getRed(), target.getRed());
    }

    private int interpolateGreen(Color source, Color target, double fraction) {
        return interpolateToInt(fraction, source.getGreen(), target.getGreen());
    }

    private int interpolateBlue(Color source, Color target, double fraction) {
        return interpolateToInt(fraction, source.getBlue(), target.getBlue());
    }

    private double interpolateRed2(javafx.scene.paint.Color source, javafx.scene.paint.Color target, double fraction) {
        return interpolateDouble(fraction, source.getRed(), target.getRed());
    }
     /**
      * Java picks this overload over the AWT one by argument type.
      */
     private double interpolateGreen(javafx.scene.paint.Color source, javafx.scene.paint.Color target, double fraction) {
        return interpolateDouble(fraction, source.getGreen(), target.getGreen());
    }

     private double interpolateBlue(javafx.scene.paint.Color source, javafx.scene.paint.Color target, double fraction) {
        return interpolateDouble(fraction, source.getBlue(), target.getBlue());
    }
}
