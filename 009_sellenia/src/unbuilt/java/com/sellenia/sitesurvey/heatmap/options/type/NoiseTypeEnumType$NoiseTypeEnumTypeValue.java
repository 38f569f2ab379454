package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.visualization.options.EnumTypeValue;

/**
 * Pairs an option name with the NoiseType it selects.
 */
public class NoiseTypeEnumType$NoiseTypeEnumTypeValue extends EnumTypeValue<NoiseType> {

    public NoiseTypeEnumType$NoiseTypeEnumTypeValue(String visuOptionName, int ordinal, NoiseType noiseType) {
        super(visuOptionName, ordinal, noiseType);
    }
}
