/*
 * Holds the selectable heatmap visualization modes and starts with the smooth mode selected. The
 * mode instances are static, so every VisualizationModes object offers the same objects, and name
 * lookups search only the options passed to the selection base class.
 */
package com.sellenia.sitesurvey.heatmap.mode;

import com.sellenia.sitesurvey.selection.BaseObjectSelection;

import java.util.Arrays;

public class VisualizationModes extends BaseObjectSelection<VisualizationMode> {

    private static final VisualizationMode detailedVisualizationMode = new DetailedVisualizationMode();
    private static final SmoothVisualizationMode smoothVisualizationMode = new SmoothVisualizationMode();
    private static final ZoneVisualizationMode zoneVisualizationMode = new ZoneVisualizationMode();
    private static final PointVisualizationMode pointVisualizationMode = new PointVisualizationMode();
    
    public static final VisualizationMode DEFAULT_MODE = smoothVisualizationMode;
    
    public VisualizationModes() {
        // Only the smooth, point and detailed modes become options; the zone mode is reachable
        // through its getter but not through getOptions or findByName.
        super(Arrays.asList(smoothVisualizationMode, pointVisualizationMode, detailedVisualizationMode));
        select(DEFAULT_MODE);
    }
    
    public VisualizationMode getDetailedVisualizationMode() {
        return detailedVisualizationMode;
    }

    public SmoothVisualizationMode getSmoothVisualizationMode() {
        return smoothVisualizationMode;
    }

    public ZoneVisualizationMode getZoneVisualizationMode() {
        return zoneVisualizationMode;
    }

    public PointVisualizationMode getPointVisualizationMode() {
        return pointVisualizationMode;
    }

    /**
     * Compares each option's toString() ignoring case and returns the first match, or null when
     * none matches.
     */
    public VisualizationMode findByName(String name) {
        for (VisualizationMode mode : getOptions()) {
            if (mode.toString().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return null;
    }

}
