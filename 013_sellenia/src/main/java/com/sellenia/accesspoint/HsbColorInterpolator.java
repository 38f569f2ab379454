/*
 * Blends two colors in HSB space. The hue moves by whichever of the base class's backward and
 * forward hue distances is smaller, and the result is wrapped. Saturation and brightness are
 * blended with eased weights derived from the fraction. The alpha value comes from the base
 * class's interpolateAlpha. The JavaFX overload converts both colors to AWT, runs the AWT version
 * and converts the result back.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.graphics.ColorUtils;

import java.awt.Color;

public class HsbColorInterpolator extends HueInterpolatorBase {

    public static final ColorInterpolator INSTANCE = new HsbColorInterpolator();

    @Override
    public Color interpolate2(Color start, Color end, double fraction) {
        float[] startHsb = toHsb(start);
        float[] endHsb = toHsb(end);

        float[] finalHsb = new float[3];
        finalHsb[0] = interpolateChannel(fraction, startHsb, endHsb);
        // The weight 1 - cos(f·π/2) rises slowly at first: 0 at f=0, about 0.29 at f=0.5 and 1 at
        // f=1.
        finalHsb[1] = interpolateComponent(1, startHsb, endHsb,
                1 - Math.cos(fraction * Math.PI / 2));
        // The weight sin(f·π/2) rises quickly at first: about 0.71 at f=0.5, reaching 1 at f=1.
        finalHsb[2] = interpolateComponent(2, startHsb, endHsb,
                Math.sin(fraction * Math.PI / 2));

        int alphaFraction = interpolateAlpha(fraction, start, end);

        Color result = ColorPalette.fromHsb(finalHsb, alphaFraction);

        return result;
    }

    @Override
    public javafx.scene.paint.Color interpolate2(javafx.scene.paint.Color start, javafx.scene.paint.Color end, double fraction) {
    	return ColorUtils.convertAwtColorToJavaFXColor(interpolate2(ColorUtils.convertJavaFXColorToAwtColor(start),ColorUtils.convertJavaFXColorToAwtColor(end),fraction));
    }
    
	private float interpolateChannel(double fraction,
                                     float[] startHsb, float[] endHsb) {
        float h = interpolateValue(fraction, startHsb[0], endHsb[0]);
        return h;
    }

    /**
     * Interpolate a value, taking into account that it's a floating point hue.
     */
    private float interpolateValue(double fraction, float startValue, float endValue) {
        float delta = compueDelta(startValue, endValue);
        return wrapHue((float) (startValue + delta * fraction));
    }

    private static float compueDelta(float startValue, float endValue) {
        float backward = backwardHueDistance(startValue, endValue);
        float forward = forwardHueDistance(startValue, endValue);
        // Example: backward 0.1 and forward 0.9 give delta 0.1. Backward 0.7 and forward 0.3 give
        // delta -0.3, so the hue moves the other way.
        float delta = backward < forward ? backward : -forward;
        return delta;
    }

}
