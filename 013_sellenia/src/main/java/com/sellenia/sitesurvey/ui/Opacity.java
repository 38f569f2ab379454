package com.sellenia.sitesurvey.ui;

/**
 * Opacity is kept on a 0–100 scale. Alpha is on 0–255.
 */
public class Opacity {

    private static final int MAX_ALPHA = 255;

    public static final int DEFAULT_ALPHA = 180;
    /**
     * 180 / 255 * 100 = 70.588..., so the int value is 71 and getAlpha() returns 180 again.
     */
    public static final double DEFAULT_OPACITY_VALUE = toOpacity(DEFAULT_ALPHA);
    public static final int DEFAULT_OPACITY_INT_VALUE = (int) Math.round(DEFAULT_OPACITY_VALUE);

    /**
     * Use this opacity in case it is not specified otherwise
     */
    public static final Opacity DEFAULT_OPACITY = new Opacity(DEFAULT_OPACITY_VALUE);

    private static int toAlpha(double opacity) {
        return (int) Math.round((opacity / 100.0) * MAX_ALPHA);
    }

    private static double toOpacity(int alpha) {
        return ((double) alpha) / MAX_ALPHA * 100;
    }

    /**
     * @param opacityString the opacity as {@code double} [0,100]
     * @return the parsed opacity, or the default opacity if the string is {@code null} or empty
     */
    private static double parseOpacity(String opacityString) {
        if (opacityString != null && !opacityString.isEmpty()) {
            // No range check. Text that is not a number throws NumberFormatException.
            return Double.parseDouble(opacityString);
        } else {
            return toOpacity(DEFAULT_ALPHA);
        }
    }

    private double opacity;

    public Opacity() {
        opacity = toOpacity(DEFAULT_ALPHA);
    }

    public Opacity(String opacityString) {
        this(parseOpacity(opacityString));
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
