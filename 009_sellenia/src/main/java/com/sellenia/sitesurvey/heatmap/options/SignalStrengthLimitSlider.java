/*
 * Slider for a signal strength limit from -100 to -20 in steps of 1, starting at -100 unless given
 * a value, and read and written as whole numbers.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.ui.slider.BaseSlider;

public class SignalStrengthLimitSlider extends BaseSlider {

    private static final int SIG_STR_MIN = -100;
    private static final int SIG_STR_MAX = -20;
    private static final int SIG_STR_VALUE = SIG_STR_MIN;
    private static final int SIG_STR_INCREMENT = 1;

    public SignalStrengthLimitSlider() {
        this(SIG_STR_VALUE);
    }

    public SignalStrengthLimitSlider(double signalStrengthLimit) {
        // Rounds with Math.round, so -67.6 becomes -68 and -67.5 becomes -67.
        this((int) Math.round(signalStrengthLimit));
    }

    public SignalStrengthLimitSlider(int signalStrengthLimit) {
        super(SIG_STR_MIN, SIG_STR_MAX, signalStrengthLimit, SIG_STR_INCREMENT, true);
        setThumbToShowIntegerValue(null);
        setStyle("-fx-padding: 0;");
    }

    public void setSignalStrengthLimit(int signalStrengthLimit) {
        setValue(signalStrengthLimit);
    }

    /**
     * Rounded because the slider holds a double.
     */
    public int getSignalStrengthLimit() {
        return (int) Math.round(getValue());
    }
}
