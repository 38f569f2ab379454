package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.visualization.options.EnumTypeValue;

/**
 * Pairs an option name with its SpeedVsAccuracy level; the ordinal passes through unchanged.
 */
public class GranularityModeEnumType$GranularityModeEnumTypeValue extends EnumTypeValue<SpeedVsAccuracy> {

    public GranularityModeEnumType$GranularityModeEnumTypeValue(String visuOptionName, int ordinal, SpeedVsAccuracy speedVsAccuracy) {
        super(visuOptionName, ordinal, speedVsAccuracy);
    }
}
