/*
 * Blends colors in HSB space. Hue moves the short way around the color wheel, while saturation,
 * brightness and alpha change linearly. Both overloads convert the colors to HSB floats in 0..1
 * and blend them. AWT colors are rebuilt through ColorPalette.fromHsb and JavaFX colors through
 * Color.hsb.
 */
package com.sellenia.accesspoint;

import java.awt.Color;

public class HueInterpolator extends HueInterpolatorBase {
    /**
     * Shared stateless instance.
     */
    public static final ColorInterpolator INSTANCE = new HueInterpolator();

    @Override
    public Color interpolate2(Color source, Color target, double fraction) {
        float[] startHsb = toHsb(source);
        float[] endHsb = toHsb(target);
        float[] resultHsb = new float[3];
        resultHsb[0] = interpolateHue(fraction, startHsb, endHsb);
        // Index 1 is saturation and index 2 is brightness; index 0 is handled separately because
        // hue wraps around.
        for (int i = 1; i < resultHsb.length; i++) {
        	resultHsb[i] = interpolateComponent(i, startHsb, endHsb, fraction);
        }
        return ColorPalette.fromHsb(resultHsb, interpolateAlpha(fraction, source, target));
    }

    @Override
    public javafx.scene.paint.Color interpolate2(javafx.scene.paint.Color source, javafx.scene.paint.Color target, double fraction) {
        float[] startHsb = toHsb(source);
        float[] endHsb = toHsb(target);
        float[] resultHsb = new float[3];
        resultHsb[0] = interpolateHue(fraction, startHsb, endHsb);
        for (int i = 1; i < resultHsb.length; i++) {
        	resultHsb[i] = interpolateComponent(i, startHsb, endHsb, fraction);
        }
        // JavaFX expects the hue in degrees and the opacity in 0..1
        return javafx.scene.paint.Color.hsb(resultHsb[0] * 360, resultHsb[1], resultHsb[2], interpolateAlpha(fraction, source, target) / 255.0);
    }

    private float interpolateHue(double fraction, float[] startHsb, float[] endHsb) {
        return interpolateHueValue(fraction, startHsb[0], endHsb[0]);
    }

    private float interpolateHueValue(double fraction, float startHue, float endHue) {
        float hueChange = shortestHueDelta(startHue, endHue);
        return wrapHue((float)(startHue + hueChange * fraction));
    }

    /**
     * Picks the shorter of the upward distance (backwardHueDistance) and the downward distance
     * (forwardHueDistance). The result is positive for upward and negative for downward; a tie of
     * 0.5 goes downward. Example: from 0.9 to 0.1 the upward distance is 0.2, so the delta is
     * +0.2. At fraction 0.5 the hue is 1.0, which wrapHue turns into 0.0.
     */
    private static float shortestHueDelta(float start, float end) {
        float distance = backwardHueDistance(start, end);
        float distance2 = forwardHueDistance(start, end);
        return distance < distance2 ? distance : -distance2;
    }
}
