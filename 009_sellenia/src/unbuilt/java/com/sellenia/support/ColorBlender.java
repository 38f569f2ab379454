/*
 * Interpolates between two colors in HSB space: saturation follows a 1 minus cosine ease,
 * brightness follows a sine ease, and hue moves along the shorter way around the hue circle. The
 * JavaFX overload converts to AWT colors, blends, and converts back, so both color types share one
 * path. Alpha is blended separately by interpolateAlpha.
 */
package com.sellenia.support;

import com.sellenia.commons.graphics.ColorUtils;

import java.awt.Color;

/**
 * Blends two colors by representing them as HSB colors; saturation and brightness follow
 * quarter-sine easing curves, while hue is blended along the shortest arc.
 */
public class ColorBlender extends ColorInterpolatorBase {
    public static final ColorInterpolator INSTANCE = new ColorBlender();

    @Override
    public Color interpolate(Color lowValue, Color highValue, double percent) {
        float[] startHsb = toHsb(lowValue);
        float[] endHsb = toHsb(highValue);
        float[] hsb = new float[3];
        hsb[1] = interpolateComponent(1, startHsb, endHsb, 1 - Math.cos(percent * 1.5707963267948966));
        hsb[2] = interpolateComponent(2, startHsb, endHsb, Math.sin(percent * 1.5707963267948966));
        // Hue is blended linearly in percent, unlike the eased saturation and brightness.
        hsb[0] = interpolateHue(percent, startHsb, endHsb);
        return HsbColorConverter.fromHsb(hsb, interpolateAlpha(percent, lowValue, highValue));
    }

    @Override
    public javafx.scene.paint.Color interpolate(javafx.scene.paint.Color lowValue, javafx.scene.paint.Color highValue, double percent) {
        java.awt.Color interpolated = interpolate(ColorUtils.convertJavaFXColorToAwtColor(lowValue), ColorUtils.convertJavaFXColorToAwtColor(highValue), percent);
        return ColorUtils.convertAwtColorToJavaFXColor(interpolated);
    }

    private float interpolateHue(double percent, float[] startHsb, float[] endHsb) {
        return interpolateChannel(percent, startHsb[0], endHsb[0]);
    }

    private float interpolateChannel(double percent, float start, float end) {
        // Stepping along the delta can pass either end of the hue range, so the sum goes through
        // wrap.
        return wrap((float) (start + shortestHueDelta(start, end) * percent));
    }

    private static float shortestHueDelta(float from, float to) {
        float forwardDistance = forwardDistance(from, to);
        float backwardDistance = backwardDistance(from, to);
        // The backward distance is negated so the step runs the other way; on a tie the backward
        // direction is chosen.
        return forwardDistance < backwardDistance ? forwardDistance : -backwardDistance;
    }

}
