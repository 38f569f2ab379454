/*
 * Stands in where there is no heatmap area. It contains no point, always reports empty, has an
 * empty description and no tooltip override, and gives a white unknown-range level. One shared
 * instance is created lazily and handed out by getInstance.
 */
package com.sellenia.sitesurvey.heatmap.area;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.visualization.Range;

import java.awt.Color;
import java.util.Optional;

public class NullHeatmapArea implements HeatmapArea {

    private static volatile NullHeatmapArea instance;

    /**
     * Every call takes the class lock, so concurrent first calls still create only one instance.
     */
    public static HeatmapArea getInstance() {
        synchronized (NullHeatmapArea.class) {
            if (instance == null) {
                instance = new NullHeatmapArea();
            }
        }
        return instance;
    }

    @Override
    public boolean includes(Point<Double> locationInPlan, MapModel mapModel) {
        return false;
    }

    @Override
    public Level getLevel() {
        // Builds a new level object on each call.
        return Level.createUnknownRangeLevel(Color.WHITE);
    }

    public Range getRange() {
        return Range.UNDEFINED;
    }

    @Override
    public String getDetailedDescription(Point<Double> locationInPlan, boolean allowHtmlTags) {
        return "";
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with equals, which treats every instance of this exact class as
        // equal.
        return 43;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        return Optional.empty();
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visitNullHeatmapArea(this);
    }
}
