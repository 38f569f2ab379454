/*
 * Lists the signal prediction choices. Each one pairs a display label with how far signal is
 * propagated between floors and with the extrapolation mode that applies. fromName turns a stored
 * constant name back into a value.
 */
package com.sellenia.sitesurvey.heatmap.mode;

import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;
import com.sellenia.accesspoint.ThreeDeeLevel;

public enum SignalPredictionMode {
    /**
     * OFF is the only constant that uses RAW extrapolation; every other constant uses HYBRID.
     */
    OFF(
            "Off",
            ThreeDeeLevel.NONE,
            ExtrapolationModeEnumType.RAW),
    /**
     * Shares ThreeDeeLevel.NONE with OFF, so the two differ only in their extrapolation mode.
     */
    CURRENT_FLOOR(
            "Current floor",
            ThreeDeeLevel.NONE,
            ExtrapolationModeEnumType.HYBRID),
    ONE_FLOOR(
            "One floor",
            ThreeDeeLevel.ONE_FLOOR,
            ExtrapolationModeEnumType.HYBRID),
    TWO_FLOORS(
            "Two floors",
            ThreeDeeLevel.TWO_FLOORS,
            ExtrapolationModeEnumType.HYBRID),
    ALL_FLOORS(
            "All floors",
            ThreeDeeLevel.BUILDING,
            ExtrapolationModeEnumType.HYBRID);
    
    private final String displayName;
    private final ThreeDeeLevel propagationBetweenFloorsMode;
    private final ExtrapolationModeEnumTypeValue extrapolationMode;

    SignalPredictionMode(String displayName, ThreeDeeLevel propagationBetweenFloorsMode, ExtrapolationModeEnumTypeValue extrapolationMode) {
        this.displayName = displayName;
        this.propagationBetweenFloorsMode = propagationBetweenFloorsMode;
        this.extrapolationMode = extrapolationMode;
    }

    public String getDisplayName() {
        return displayName;
    }
    
    public ExtrapolationModeEnumTypeValue getExtrapolationMode() {
        return extrapolationMode;
    }

    public ThreeDeeLevel getPropagationBetweenFloorsMode() {
        return propagationBetweenFloorsMode;
    }

    /**
     * Matches the exact constant name, case-sensitively, and never the display name: "ONE_FLOOR"
     * yields ONE_FLOOR while "One floor" yields null. A null or unknown name matches no constant,
     * falls through the loop and returns null, so callers must handle a null result.
     */
    public static SignalPredictionMode fromName(String name) {
        for (SignalPredictionMode value : SignalPredictionMode.values()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
