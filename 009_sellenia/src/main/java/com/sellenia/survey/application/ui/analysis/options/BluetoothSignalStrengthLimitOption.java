/*
 * Builds a signal strength limit slider bounded to the Bluetooth range of -95 to -65, starting at
 * -80 by default. The constructors forward to SignalStrengthLimitOption, and setupSlider overrides
 * that class's hook to create, bound and style the slider.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.SignalStrengthLimitSlider;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

public class BluetoothSignalStrengthLimitOption extends SignalStrengthLimitOption {

    public static final int DEFAULT_BLUETOOTH_SIGNAL_STRENGTH = -80;
	public static final int BLUETOOTH_SIGNAL_STRENGTH_MINIMUM = -95;
	public static final int BLUETOOTH_SIGNAL_STRENGTH_MAXIMUM = -65;

    /**
     * Uses the one-argument superclass constructor, so no label text is passed from here; -80 sits
     * inside the -95..-65 bounds set in setupSlider.
     */
    public BluetoothSignalStrengthLimitOption() {
    	super(DEFAULT_BLUETOOTH_SIGNAL_STRENGTH);
    }

    public BluetoothSignalStrengthLimitOption(int defaultSignalStrength, String minimumSignalLabelText) {
		super(defaultSignalStrength, minimumSignalLabelText);
	}

	@Override
	protected void setupSlider(int defaultSignalStrength) {
		signalStrengthSlider = new SignalStrengthLimitSlider(defaultSignalStrength);
		// Bounds are applied after construction. With an increment of 5 the 30-wide range splits
		// into six steps: -95, -90, …, -65.
		signalStrengthSlider.setMin((double)BLUETOOTH_SIGNAL_STRENGTH_MINIMUM);
		signalStrengthSlider.setMax((double)BLUETOOTH_SIGNAL_STRENGTH_MAXIMUM);
		signalStrengthSlider.setPrefWidth(338.0);
		setMajorTickIncrement(5);
		signalStrengthSlider.setShowTickLabels(true);
		signalStrengthSlider.setShowTickMarks(true);
		signalStrengthSlider.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("AnalysisOptionsView.minimumSignalStrengthTooltip"), Optional.empty()));
	}

}
