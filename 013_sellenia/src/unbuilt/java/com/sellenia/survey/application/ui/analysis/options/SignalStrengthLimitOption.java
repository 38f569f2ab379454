/*
 * Wraps a SignalStrengthLimitSlider as a labelled option with tick labels and a localized HTML
 * tooltip. The three shorter constructors fill in the default limit of -80 and the default label
 * text where these are not given, and all of them end in the two-argument constructor. getSlider
 * and addUpdateListener hand the slider and its change events to callers.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.SignalStrengthLimitSlider;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

public class SignalStrengthLimitOption extends VisualizationOption {

    protected static final String MIN_SIG_STR_DEFAULT_LABEL_TEXT = Messages.getString("AnalysisOptionsView.minimumSignalStrength");
    public static final int MIN_SIG_STR_DEFAULT_VALUE = -80;

    protected SignalStrengthLimitSlider signalStrengthSlider;

    public SignalStrengthLimitOption() {
        this(MIN_SIG_STR_DEFAULT_VALUE, MIN_SIG_STR_DEFAULT_LABEL_TEXT);
    }

    public SignalStrengthLimitOption(int minimumSignalStrength) {
        this(minimumSignalStrength, MIN_SIG_STR_DEFAULT_LABEL_TEXT);
    }

    public SignalStrengthLimitOption(String labelText) {
        this(MIN_SIG_STR_DEFAULT_VALUE, labelText);
    }

    public SignalStrengthLimitOption(int minimumSignalStrength, String labelText) {
        // The slider must exist before optionWithLabel receives it, so setupSlider runs first.
        setupSlider(minimumSignalStrength);
        optionWithLabel(signalStrengthSlider, labelText, true);
    }

    /**
     * Called from the constructor, so an override runs before a subclass's own field initialisers.
     */
    protected void setupSlider(final int minimumSignalStrength) {
        signalStrengthSlider = new SignalStrengthLimitSlider(minimumSignalStrength);
        signalStrengthSlider.setPrefWidth(323);
        // Needs signalStrengthSlider to be assigned already, because setMajorTickIncrement writes
        // to it.
        setMajorTickIncrement(10);
        signalStrengthSlider.setShowTickLabels(true);
        signalStrengthSlider.setShowTickMarks(true);
        signalStrengthSlider.setTooltip(
                ToolTipUtil.createHtmlTooltipJfx(Messages.getString("AnalysisOptionsView.minimumSignalStrengthTooltip"),
                        Optional.empty()));
    }

    public SignalStrengthLimitSlider getSlider() {
        return signalStrengthSlider;
    }

    public void addUpdateListener(final UpdateListener listener) {
        signalStrengthSlider.addUpdateListener(listener);
    }

    public void setMajorTickIncrement(int tickIncrement) {
        signalStrengthSlider.setMajorTickUnit(tickIncrement);
        // Minor ticks fill each major interval at unit spacing: an increment of 10 gives 9 minor
        // ticks, one per unit, and an increment of 1 gives none.
        signalStrengthSlider.setMinorTickCount(tickIncrement - 1);
    }
}
