/*
 * Holds an opacity on a percent scale and converts it to and from alpha on a 0 to 255 scale.
 */
package com.sellenia.sitesurvey.ui;

public class Opacity {

    public static final int DEFAULT_ALPHA = 179;
    /**
     * Derived from alpha 179: 100 * 179 / 255 is about 70.196, so the int value below rounds to
     * 70.
     */
    public static final double DEFAULT_OPACITY_VALUE = toOpacity(Opacity.DEFAULT_ALPHA);
    public static final int DEFAULT_OPACITY_INT_VALUE = (int) Math.round(DEFAULT_OPACITY_VALUE);
    public static final Opacity DEFAULT_OPACITY = new Opacity(DEFAULT_OPACITY_VALUE);

    private static final int MAX_ALPHA = 255;

    private double opacity;

    private static int toAlpha(double opacity) {
        // Inverse of toOpacity with rounding: 70.196 / 100 * 255 gives 179.0, so the default
        // round-trips to alpha 179.
        return (int) Math.round(opacity / 100 * MAX_ALPHA);
    }

    private static double toOpacity(int alpha) {
        return 100D * alpha / MAX_ALPHA;
    }

    private static double parseOpacity(String opacity) {
        // A null or empty string yields the default opacity; any other text must parse as a
        // double, or Double.parseDouble throws NumberFormatException.
        return (opacity == null || opacity.isEmpty()) ? toOpacity(DEFAULT_ALPHA) : Double.parseDouble(opacity);
    }

    public Opacity() {
        this.opacity = toOpacity(DEFAULT_ALPHA);
    }

    public Opacity(String opacity) {
        this(parseOpacity(opacity));
    }

    public Opacity(double opacity) {
        this.opacity = opacity;
    }

    public int getIntValue() {
        return (int) Math.round(getValue());
    }

    public double getValue() {
        return opacity;
    }

    @Override
    public String toString() {
        return Double.toString(opacity);
    }

    public int getAlpha() {
        return toAlpha(opacity);
    }

}
