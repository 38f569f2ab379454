/*
 * Lists the heatmap drawing modes as four values, each pairing a key, the VisualizationModeEnum
 * ordinal and the constant itself, with UNKNOWN kept as an ordinary value. values() recasts the
 * base type's entries to this subtype, and valueOf finds the entry wrapping a given mode.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.options.EnumTypeValue;
import com.sellenia.visualization.options.VisualizationVariableEnumType;

import java.util.ArrayList;
import java.util.List;

public class VisualizationModeEnumType extends VisualizationVariableEnumType {
    
    /**
     * The ordinal comes from the enum, so reordering VisualizationModeEnum changes these numbers.
     */
    public static final VisualizationModeEnumType.VisualizationModeEnumTypeValue SMOOTH = new VisualizationModeEnumType.VisualizationModeEnumTypeValue("smooth", VisualizationModeEnum.SMOOTH.ordinal(), VisualizationModeEnum.SMOOTH);
    public static final VisualizationModeEnumType.VisualizationModeEnumTypeValue DETAILED = new VisualizationModeEnumType.VisualizationModeEnumTypeValue("detailed", VisualizationModeEnum.DETAILED.ordinal(), VisualizationModeEnum.DETAILED);
    public static final VisualizationModeEnumType.VisualizationModeEnumTypeValue ZONE = new VisualizationModeEnumType.VisualizationModeEnumTypeValue("zone", VisualizationModeEnum.ZONE.ordinal(), VisualizationModeEnum.ZONE);
    public static final VisualizationModeEnumType.VisualizationModeEnumTypeValue UNKNOWN = new VisualizationModeEnumType.VisualizationModeEnumTypeValue("unknown", VisualizationModeEnum.UNKNOWN.ordinal(), VisualizationModeEnum.UNKNOWN);

    public VisualizationModeEnumType() {
        super(new EnumTypeValue[] { //
                        SMOOTH, //
                        DETAILED, //
                        ZONE, //
                        UNKNOWN //
                });
    }

    public VisualizationModeEnumType.VisualizationModeEnumTypeValue[] values() {
        List<VisualizationModeEnumType.VisualizationModeEnumTypeValue> list = new ArrayList<>();
        // The cast relies on the base type holding only the four values passed in the constructor.
        for (EnumTypeValue value : this.values)
            list.add((VisualizationModeEnumType.VisualizationModeEnumTypeValue) value);
        return list.toArray(new VisualizationModeEnumType.VisualizationModeEnumTypeValue[0]);
    }

    public VisualizationModeEnumType.VisualizationModeEnumTypeValue valueOf(VisualizationModeEnum mode) {
        // Returns null, not UNKNOWN, when no value wraps the mode; for VisualizationModeEnum.ZONE
        // the loop stops at the third entry.
        for (VisualizationModeEnumType.VisualizationModeEnumTypeValue value : values()) {
            if (value.get().equals(mode))
                return value;
        }
        return null;
    }

    public static class VisualizationModeEnumTypeValue extends EnumTypeValue<VisualizationModeEnum> {

        public VisualizationModeEnumTypeValue(String key, int ordinal, VisualizationModeEnum mode) {
            super(key, ordinal, mode);
        }
    }
}
