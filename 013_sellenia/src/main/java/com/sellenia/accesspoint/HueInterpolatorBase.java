/*
 * Helpers for HSB blending: linear mixing of one component, wrapping hue into 0..1, converting AWT
 * and JavaFX colors to HSB arrays, and the two directional distances between hues on a circle of
 * length 1.
 */
package com.sellenia.accesspoint;

import java.awt.Color;

public abstract class HueInterpolatorBase extends AbstractColorInterpolator {

    protected float interpolateComponent(int index, float[] startHsb, float[] endHsb, double fraction) {
        return (float) (startHsb[index] + (endHsb[index] - startHsb[index]) * fraction);
    }

    /**
     * For example, 1.3 becomes 0.3 and -0.25 becomes 0.75.
     */
    protected float wrapHue(float hue) {
        float newHue;
        if (hue < 0) {
            newHue = 1 + (hue % 1);
        } else {
            newHue = (hue % 1);
        }
        return newHue;
    }

    protected float[] toHsb(Color color) {
        return Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
    }

    protected float[] toHsb(javafx.scene.paint.Color color) {
        // Channels are scaled to 0..255 by truncation, so 0.999 gives 254.
        return Color.RGBtoHSB((int) (color.getRed() * 255), (int) (color.getGreen() * 255), (int) (color.getBlue() * 255), null);
    }

    /**
     * Downward distance that wraps past 0: from 0.1 to 0.9 it is 0.2.
     */
    protected static float forwardHueDistance(float start, float end) {
        return end > start ? 1 - end + start : start - end;
        
    }

    /**
     * Upward distance that wraps past 1: from 0.9 to 0.1 it is 0.2.
     */
    protected static float backwardHueDistance(float start, float end) {
        return start > end ? 1 - start + end : end - start;    	
    }

}
