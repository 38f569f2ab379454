/*
 * Pairs a visualization mode with a fill distance as an immutable value to compare. The constants
 * cover the usual cases, all at the default 5 m fill distance. Equality and hashing use both
 * parts.
 */
package com.sellenia.visualization;

import java.util.Objects;

/**
 * The mode and fill distance a visualization is calculated with.
 */
public final class VisualizationResolutionSetting {

    /**
     * DEFAULT and DEFAULT_ANALYSIS differ only in mode, SMOOTH against DETAILED, so they are not
     * equal to each other.
     */
    public static final VisualizationResolutionSetting DEFAULT =
            new VisualizationResolutionSetting(VisualizationModeEnum.SMOOTH, FillDistanceSetting.DEFAULT);

    public static final VisualizationResolutionSetting DEFAULT_ANALYSIS =
            new VisualizationResolutionSetting(VisualizationModeEnum.DETAILED, FillDistanceSetting.DEFAULT);

    public static final VisualizationResolutionSetting POINT =
            new VisualizationResolutionSetting(VisualizationModeEnum.POINT, FillDistanceSetting.DEFAULT);

    private final VisualizationModeEnum visualizationMode;
    private final FillDistanceSetting fillDistanceSetting;

    public VisualizationResolutionSetting(VisualizationModeEnum visualizationMode, FillDistanceSetting fillDistanceSetting) {
        this.visualizationMode = visualizationMode;
        this.fillDistanceSetting = fillDistanceSetting;
    }

    public VisualizationModeEnum getVisualizationMode() {
        return visualizationMode;
    }

    /**
     * Decided entirely by the mode; the fill distance plays no part.
     */
    public boolean isPointMode() {
        return visualizationMode.isPointMode();
    }

    public FillDistanceSetting getFillDistanceSetting() {
        return fillDistanceSetting;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VisualizationResolutionSetting)) {
            return false;
        }
        VisualizationResolutionSetting that = (VisualizationResolutionSetting) obj;
        // The mode is compared by identity because it is an enum, and the fill distance through
        // FillDistanceSetting.equals. So a new setting of SMOOTH and valueOf(5.0) equals DEFAULT.
        // fillDistanceSetting must not be null here.
        return visualizationMode == that.visualizationMode && fillDistanceSetting.equals(that.fillDistanceSetting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(visualizationMode, fillDistanceSetting);
    }

    @Override
    public String toString() {
        return visualizationMode + " " + fillDistanceSetting;
    }
}
