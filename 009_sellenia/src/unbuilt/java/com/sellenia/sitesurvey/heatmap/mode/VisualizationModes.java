/*
 * Holds one shared instance of each of the three heatmap visualization modes, exposes them through
 * getters, and finds a mode by its string form.
 */
package com.sellenia.sitesurvey.heatmap.mode;

import java.util.Set;

public class VisualizationModes {

    private final static VisualizationMode detailedVisualizationMode = new DetailedVisualizationMode();
    private final static SmoothVisualizationMode smoothVisualizationMode = new SmoothVisualizationMode();
    private final static PointVisualizationMode pointVisualizationMode = new PointVisualizationMode();

    /**
     * The smooth mode is the default, and it is the same instance that getSmoothVisualizationMode
     * returns.
     */
    public final static VisualizationMode DEFAULT_MODE = smoothVisualizationMode;

    private static Set<VisualizationMode> modes = Set.of(detailedVisualizationMode,
                                                              smoothVisualizationMode,
                                                                    pointVisualizationMode);

    public static VisualizationMode getDetailedVisualizationMode() {
        return detailedVisualizationMode;
    }

    public static SmoothVisualizationMode getSmoothVisualizationMode() {
        return smoothVisualizationMode;
    }

    public static PointVisualizationMode getPointVisualizationMode() {
        return pointVisualizationMode;
    }

    /**
     * Compares the name with each mode's toString, ignoring case, and returns the first hit;
     * Set.of fixes no iteration order, and null comes back when no mode matches.
     */
    public static VisualizationMode findByName(String name) {
        for (VisualizationMode mode : modes) {
            if (mode.toString().equalsIgnoreCase(name)) {
               return mode;
            }
        }
        return null;
    }
}
