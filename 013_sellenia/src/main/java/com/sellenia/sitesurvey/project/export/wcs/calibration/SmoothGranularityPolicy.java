/*
 * A fixed granularity policy: the global fill distance is always the default setting and the
 * visualization mode is always smooth, whatever the domain contains.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.sitesurvey.model.granularity.GranularityPolicy;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.VisualizationModeEnum;

class SmoothGranularityPolicy implements GranularityPolicy {
    final PositioningAlgorithmMeasurementMapper mapper;

    SmoothGranularityPolicy(PositioningAlgorithmMeasurementMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public FillDistanceSetting getGlobalFillDistanceSetting() {
        return FillDistanceSetting.DEFAULT;
    }

    @Override
    public VisualizationModeEnum getVisualizationMode() {
        return VisualizationModeEnum.SMOOTH;
    }
    
}
