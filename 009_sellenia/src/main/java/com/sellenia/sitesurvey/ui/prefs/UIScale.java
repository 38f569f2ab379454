/*
 * UI scale choices, each pairing a factor with a display label; AUTO carries NaN to mean no fixed
 * factor.
 */
package com.sellenia.sitesurvey.ui.prefs;

public enum UIScale {
    AUTO(Double.NaN, "Auto"),
    NORMAL(1.0, "100%"),
    LARGE(1.25, "125%"),
    X_LARGE(1.50, "150%");

    private final Double scaleFactor;
    private final String label;

    UIScale(Double scaleFactor, String label) {
        this.scaleFactor = scaleFactor;
        this.label = label;
    }

    /**
     * Matches the string form of each factor, so "1.5" gives X_LARGE, but "1.50" or null match
     * nothing and fall back to AUTO.
     */
    public static UIScale from(String scale) {
        for (UIScale uiScale: UIScale.values()) {
            if (uiScale.getScaleFactor().toString().equals(scale)) {
                return uiScale;
            }
        }
        return AUTO;
    }

    public Double getScaleFactor() {
        return scaleFactor;
    }

    public String getLabel() {
        return label;
    }
}
