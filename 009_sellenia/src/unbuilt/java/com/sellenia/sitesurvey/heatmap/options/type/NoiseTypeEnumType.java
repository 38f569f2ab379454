package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.visualization.options.EnumTypeValue;
import com.sellenia.visualization.options.VisualizationVariableEnumType;

import java.util.ArrayList;
import java.util.List;

/**
 * Noise source options. CO_CHANNEL_INTERFERENCE uses the option string "simulated", not its own
 * name.
 */
public class NoiseTypeEnumType extends VisualizationVariableEnumType {

    public static final NoiseTypeEnumType$NoiseTypeEnumTypeValue MEASURED = new NoiseTypeEnumType$NoiseTypeEnumTypeValue("measured", NoiseType.MEASURED.ordinal(), NoiseType.MEASURED);
    public static final NoiseTypeEnumType$NoiseTypeEnumTypeValue CO_CHANNEL_INTERFERENCE = new NoiseTypeEnumType$NoiseTypeEnumTypeValue("simulated", NoiseType.CO_CHANNEL_INTERFERENCE.ordinal(), NoiseType.CO_CHANNEL_INTERFERENCE);
    public static final NoiseTypeEnumType$NoiseTypeEnumTypeValue AUTOMATIC = new NoiseTypeEnumType$NoiseTypeEnumTypeValue("automatic", NoiseType.AUTOMATIC.ordinal(), NoiseType.AUTOMATIC);

    public NoiseTypeEnumType() {
        // Order here sets the order of values() and of the valueOf search.
        super(new EnumTypeValue[]{ MEASURED, CO_CHANNEL_INTERFERENCE, AUTOMATIC });
    }

    public NoiseTypeEnumType$NoiseTypeEnumTypeValue[] values() {
        List<NoiseTypeEnumType$NoiseTypeEnumTypeValue> list = new ArrayList<>();
        for (EnumTypeValue enumTypeValue: values) {
            list.add((NoiseTypeEnumType$NoiseTypeEnumTypeValue) enumTypeValue);
        }
        return list.toArray(new NoiseTypeEnumType$NoiseTypeEnumTypeValue[0]);
    }

    /**
     * Returns null when no value wraps the given noise type.
     */
    public NoiseTypeEnumType$NoiseTypeEnumTypeValue valueOf(NoiseType type) {
        for (NoiseTypeEnumType$NoiseTypeEnumTypeValue noiseTypeEnumTypeValue: values()) {
            if (noiseTypeEnumTypeValue.get().equals(type)) {
                return noiseTypeEnumTypeValue;
            }
        }
        return null;
    }
}
