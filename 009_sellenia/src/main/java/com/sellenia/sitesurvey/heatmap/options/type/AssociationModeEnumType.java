/*
 * Offers the three association modes as values of a visualization enum option. Each value ties an
 * option name and an ordinal to one AssociationMode constant. values() hands them back typed, and
 * valueOf maps a mode back to its value by scanning them.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationMode;
import com.sellenia.visualization.options.EnumTypeValue;
import com.sellenia.visualization.options.VisualizationVariableEnumType;

import java.util.ArrayList;
import java.util.List;

/**
 * How a location's associated access point is chosen: as measured, or predicted as the strongest
 * signal, alone or with the RSSI margin.
 */
public class AssociationModeEnumType extends VisualizationVariableEnumType {

    /**
     * Each ordinal is taken from the wrapped AssociationMode, so it follows that enum's
     * declaration order rather than the order of these fields.
     */
    public static final AssociationModeEnumType.AssociationModeEnumTypeValue MEASURED = new AssociationModeEnumType.AssociationModeEnumTypeValue("measured", AssociationMode.MEASURED.ordinal(), AssociationMode.MEASURED);
    public static final AssociationModeEnumType.AssociationModeEnumTypeValue PREDICTED_RSSI_PLUS = new AssociationModeEnumType.AssociationModeEnumTypeValue("rssi-plus", AssociationMode.PREDICTED_RSSI_PLUS.ordinal(), AssociationMode.PREDICTED_RSSI_PLUS);
    /**
     * The field name and the wrapped constant differ: PREDICTED_STRONGEST_SIGNAL wraps
     * AssociationMode.STRONGEST_SIGNAL.
     */
    public static final AssociationModeEnumType.AssociationModeEnumTypeValue PREDICTED_STRONGEST_SIGNAL = new AssociationModeEnumType.AssociationModeEnumTypeValue("strongest-signal", AssociationMode.STRONGEST_SIGNAL.ordinal(), AssociationMode.STRONGEST_SIGNAL);

    public AssociationModeEnumType() {
        // The order of this array is the order in which values() and valueOf visit the values.
        super(new EnumTypeValue[]{ MEASURED, PREDICTED_RSSI_PLUS, PREDICTED_STRONGEST_SIGNAL });
    }

    /**
     * Builds a new typed array from the inherited values field on every call, so callers get a
     * separate array each time.
     */
    public AssociationModeEnumType.AssociationModeEnumTypeValue[] values() {
        List<AssociationModeEnumType.AssociationModeEnumTypeValue> list = new ArrayList<>();
        for (EnumTypeValue enumTypeValue : values) {
            // The cast holds for the three values the constructor passes, all of this nested type.
            list.add((AssociationModeEnumType.AssociationModeEnumTypeValue) enumTypeValue);
        }
        return list.toArray(new AssociationModeEnumType.AssociationModeEnumTypeValue[0]);
    }

    /**
     * Returns null when no value wraps the given mode.
     */
    public AssociationModeEnumType.AssociationModeEnumTypeValue valueOf(AssociationMode mode) {
        // Matching uses equals on the wrapped mode; for example, AssociationMode.STRONGEST_SIGNAL
        // finds PREDICTED_STRONGEST_SIGNAL on the third pass.
        for (AssociationModeEnumType.AssociationModeEnumTypeValue value : values()) {
            if (value.get().equals(mode)) {
                return value;
            }
        }
        return null;
    }

    public static class AssociationModeEnumTypeValue extends EnumTypeValue<AssociationMode> {

        public AssociationModeEnumTypeValue(String visuOptionName, int ordinal, AssociationMode mode) {
            super(visuOptionName, ordinal, mode);
        }
    }
}
