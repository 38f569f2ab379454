package com.sellenia.sitesurvey.model.granularity;

import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.VisualizationResolutionSetting;

/**
 * How finely visualizations are calculated: the visualization mode and the fill distance (slot
 * size) used with it.
 */
public interface GranularityPolicy {

    FillDistanceSetting getGlobalFillDistanceSetting();

    VisualizationModeEnum getVisualizationMode();

    /**
     * The mode and fill distance as the model services take them.
     */
    default VisualizationResolutionSetting toResolutionSetting() {
        return new VisualizationResolutionSetting(getVisualizationMode(), getGlobalFillDistanceSetting());
    }
}
