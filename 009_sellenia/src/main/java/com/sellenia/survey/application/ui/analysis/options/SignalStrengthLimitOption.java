/*
 * Builds a labelled option row that holds a signal strength slider. It defaults to -80 and the
 * localized minimum signal strength label when either argument is left out. The three shorter
 * constructors all delegate to the two-argument one, which creates the slider before handing it to
 * optionWithLabel. Callers reach the slider through getSlider, or register UpdateListeners that
 * are forwarded straight to it.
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
    protected SignalStrengthLimitSlider signalStrengthSlider; // Generally used with min sig str, but can be used with
            // any signal strength label

    public SignalStrengthLimitOption() {
        this(MIN_SIG_STR_DEFAULT_VALUE, MIN_SIG_STR_DEFAULT_LABEL_TEXT);
    }

    public SignalStrengthLimitOption(int defaultValue) {
        this(defaultValue, MIN_SIG_STR_DEFAULT_LABEL_TEXT);
    }

    public SignalStrengthLimitOption(String labelText) {
        this(MIN_SIG_STR_DEFAULT_VALUE, labelText);
    }

    public SignalStrengthLimitOption(int defaultValue, String labelText) {
        super();

        // Min sig slider
        setupSlider(defaultValue);
        // The slider must exist before this call, which is why setupSlider runs first in the
        // constructor.
        optionWithLabel(signalStrengthSlider, labelText, true);
    }

    protected void setupSlider(int defaultValue) {
        // Min sig strength slider
        signalStrengthSlider = new SignalStrengthLimitSlider(defaultValue);
        signalStrengthSlider.setPrefWidth(333);
        // setMajorTickIncrement reads signalStrengthSlider, so it can only run after the slider is
        // assigned above.
        setMajorTickIncrement(10);
        signalStrengthSlider.setShowTickLabels(true);
        signalStrengthSlider.setShowTickMarks(true);

        signalStrengthSlider.setTooltip(ToolTipUtil
                .createHtmlTooltipJfx(Messages.getString("AnalysisOptionsView.minimumSignalStrengthTooltip"), Optional.empty()));
    }

    public SignalStrengthLimitSlider getSlider() {
        return signalStrengthSlider;
    }

    public void addUpdateListener(final UpdateListener listener) {
        signalStrengthSlider.addUpdateListener(listener);
    }

    /**
     * Puts one minor tick on each unit between majors: an increment of 10 gives 9 minor ticks, so
     * tick marks fall on every whole value.
     */
    public void setMajorTickIncrement(int majorTickIncrement) {
        signalStrengthSlider.setMajorTickUnit(majorTickIncrement);
        signalStrengthSlider.setMinorTickCount(majorTickIncrement - 1);
    }

}
