/*
 * Lists the signal prediction choices, each pairing a display label with a floor propagation mode
 * and an extrapolation mode. OFF uses raw extrapolation with no floor propagation, while the other
 * four use hybrid extrapolation and widen propagation from none to one floor, two floors and the
 * whole building.
 */
package com.sellenia.sitesurvey.heatmap.mode;

import com.sellenia.support.FloorMode;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;

public enum SignalPredictionMode {
    OFF("Off", FloorMode.NONE, ExtrapolationModeEnumType.RAW),
    CURRENT_FLOOR("Current floor", FloorMode.NONE, ExtrapolationModeEnumType.HYBRID),
    ONE_FLOOR("One floor", FloorMode.ONE_FLOOR, ExtrapolationModeEnumType.HYBRID),
    TWO_FLOORS("Two floors", FloorMode.TWO_FLOORS, ExtrapolationModeEnumType.HYBRID),
    ALL_FLOORS("All floors", FloorMode.BUILDING, ExtrapolationModeEnumType.HYBRID);

    private final String displayName;
    private final FloorMode propagationBetweenFloorsMode;
    private final ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue extrapolationMode;
    SignalPredictionMode(String displayName, FloorMode propagationBetweenFloorsMode,
            ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue extrapolationMode) {
        this.displayName = displayName;
        this.propagationBetweenFloorsMode = propagationBetweenFloorsMode;
        this.extrapolationMode = extrapolationMode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue getExtrapolationMode() {
        return extrapolationMode;
    }

    public FloorMode getPropagationBetweenFloorsMode() {
        return propagationBetweenFloorsMode;
    }

    /**
     * Looks a constant up by its enum name, such as "ONE_FLOOR", not by its label "One floor"; the
     * match is case-sensitive, and null is returned when nothing matches, including for a null
     * name.
     */
    public static SignalPredictionMode fromName(String name) {

        for (SignalPredictionMode value : SignalPredictionMode.values()) {
            if (value.name().equals(name)){
                return value;
            }
        }
        return null;
    }
}
