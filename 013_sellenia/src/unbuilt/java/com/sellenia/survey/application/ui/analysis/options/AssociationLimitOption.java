/*
 * Provides a signal strength limit slider for the channel-interference association limit, building
 * on SignalStrengthLimitOption with its own label, tooltip and tick layout. Unlike the Bluetooth
 * variant it sets no min or max, so the range is whatever SignalStrengthLimitSlider uses by
 * default.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.SignalStrengthLimitSlider;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

public class AssociationLimitOption extends SignalStrengthLimitOption {
    
    private static final String CHANNEL_INTERFERENCE_ASSOCIATION_LIMIT_LABEL = Messages.getString("VisualizationOptionsView.channelInterferenceAssociationLimit");
    private static final String CHANNEL_INTERFERENCE_ASSOCIATION_LIMIT_TOOLTIP = Messages.getString("VisualizationOptionsView.channelInterferenceAssociationLimitTooltip");
    /**
     * The starting value used by the no-argument constructor.
     */
    public static final int DEFAULT_CHANNEL_OVERLAP_ASSOCIATION_LIMIT = -70;
    
    /**
     * Only this constructor shifts the node up by 25 pixels. Built with an explicit value, the
     * option gets no such offset.
     */
    public AssociationLimitOption() {
        this(DEFAULT_CHANNEL_OVERLAP_ASSOCIATION_LIMIT);
        setStyle("-fx-translate-y: -25;"); //NOSONAR
    }
    
    public AssociationLimitOption(int initialSignalStrength) {
        super(initialSignalStrength, CHANNEL_INTERFERENCE_ASSOCIATION_LIMIT_LABEL);
    }

    @Override
    protected void setupSlider(int initialSignalStrength) {
        signalStrengthSlider = new SignalStrengthLimitSlider(initialSignalStrength);
        signalStrengthSlider.setPrefWidth(323);
        // Major ticks fall 10 apart across the slider's default range.
        setMajorTickIncrement(10);
        signalStrengthSlider.setShowTickLabels(true);
        signalStrengthSlider.setShowTickMarks(true);
        signalStrengthSlider.setTooltip(ToolTipUtil.createHtmlTooltipJfx(CHANNEL_INTERFERENCE_ASSOCIATION_LIMIT_TOOLTIP, Optional.empty()));
    }
}
