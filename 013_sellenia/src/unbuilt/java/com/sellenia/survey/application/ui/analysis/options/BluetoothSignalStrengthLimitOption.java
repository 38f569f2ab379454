/*
 * Provides a Bluetooth signal strength limit slider fixed to the range -95 to -65, with -80 as the
 * default start value. It overrides the setupSlider hook of SignalStrengthLimitOption to build and
 * configure its own slider.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.SignalStrengthLimitSlider;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

public class BluetoothSignalStrengthLimitOption extends SignalStrengthLimitOption {

    /**
     * The default of -80 lies inside the range set by the minimum and maximum below.
     */
    public static final int DEFAULT_BLUETOOTH_SIGNAL_STRENGTH = -80;
    public static final int BLUETOOTH_SIGNAL_STRENGTH_MINIMUM = -95;
    public static final int BLUETOOTH_SIGNAL_STRENGTH_MAXIMUM = -65;

    /**
     * This constructor passes no label, while the two-argument one forwards the caller's label.
     */
    public BluetoothSignalStrengthLimitOption() {
        super(DEFAULT_BLUETOOTH_SIGNAL_STRENGTH);
    }
    
    public BluetoothSignalStrengthLimitOption(int initialSignalStrength, String label) {
        super(initialSignalStrength, label);
    }

    @Override
    protected void setupSlider(int initialSignalStrength) {
        signalStrengthSlider = new SignalStrengthLimitSlider(initialSignalStrength);
        // A JavaFX Slider clamps its value when min or max changes, so an initial value of -100
        // would end up as -95.
        signalStrengthSlider.setMin(BLUETOOTH_SIGNAL_STRENGTH_MINIMUM);
        signalStrengthSlider.setMax(BLUETOOTH_SIGNAL_STRENGTH_MAXIMUM);
        signalStrengthSlider.setPrefWidth(328);
        // The 30-unit span from -95 to -65 splits into six increments of 5.
        setMajorTickIncrement(5);
        signalStrengthSlider.setShowTickLabels(true);
        signalStrengthSlider.setShowTickMarks(true);
        signalStrengthSlider.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("AnalysisOptionsView.minimumSignalStrengthTooltip"), Optional.empty()));
    }
}
