/*
 * Builds the slider option for the channel interference association limit, with a default of -75
 * and a localized label and tooltip. The constructors pass the starting value and label to
 * SignalStrengthLimitOption, and setupSlider overrides that class's hook to build and style the
 * slider it keeps in signalStrengthSlider.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.SignalStrengthLimitSlider;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

public class AssociationLimitOption extends SignalStrengthLimitOption {

	private static final String CHANNEL_INTERFERENCE_ASSOCIATION_LIMIT_LABEL = Messages.getString("VisualizationOptionsView.channelInterferenceAssociationLimit");
	private static final String CHANNEL_INTERFERENCE_ASSOCIATION_LIMIT_TOOLTIP = Messages.getString("VisualizationOptionsView.channelInterferenceAssociationLimitTooltip");

	public static final int DEFAULT_CHANNEL_OVERLAP_ASSOCIATION_LIMIT = -75;

	/**
	 * Only this no-arg path applies the -25 vertical translate. Callers using the int constructor
	 * get the same slider without the shift.
	 */
	public AssociationLimitOption() {
		this(DEFAULT_CHANNEL_OVERLAP_ASSOCIATION_LIMIT);
		setStyle("-fx-translate-y: -25;");
	}

	public AssociationLimitOption(int defaultSignalLimit) {
		super(defaultSignalLimit, CHANNEL_INTERFERENCE_ASSOCIATION_LIMIT_LABEL);
	}

	@Override
	protected void setupSlider(int defaultSignalStrength) {
		// No min or max is set here, unlike the Bluetooth option, so the range is whatever
		// SignalStrengthLimitSlider starts with.
		signalStrengthSlider = new SignalStrengthLimitSlider(defaultSignalStrength);
		signalStrengthSlider.setPrefWidth(333.0);
		setMajorTickIncrement(10);
		signalStrengthSlider.setShowTickLabels(true);
		signalStrengthSlider.setShowTickMarks(true);
		signalStrengthSlider.setTooltip(ToolTipUtil.createHtmlTooltipJfx(CHANNEL_INTERFERENCE_ASSOCIATION_LIMIT_TOOLTIP, Optional.empty()));
	}

}
