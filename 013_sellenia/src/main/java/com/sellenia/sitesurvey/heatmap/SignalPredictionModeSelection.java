package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;

import java.util.Arrays;

/**
 * The signal prediction mode chosen for site survey heatmaps; every mode is offered, one floor
 * (the saved settings' default) is selected first.
 */
public class SignalPredictionModeSelection extends BaseObjectSelection<SignalPredictionMode> {

    public SignalPredictionModeSelection() {
        super(Arrays.asList(SignalPredictionMode.values()), SignalPredictionMode.ONE_FLOOR);
    }
}
