package com.sellenia.sitesurvey.model.granularity;

import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.VisualizationResolutionSetting;

/**
 * A fixed granularity, the default one (smooth mode, default fill distance), for model services
 * that no user setting reaches.
 */
public class ImmutableGranularityPolicy implements GranularityPolicy {

    private final VisualizationResolutionSetting setting = VisualizationResolutionSetting.DEFAULT;

    @Override
    public FillDistanceSetting getGlobalFillDistanceSetting() {
        return setting.getFillDistanceSetting();
    }

    @Override
    public VisualizationModeEnum getVisualizationMode() {
        return setting.getVisualizationMode();
    }
}
