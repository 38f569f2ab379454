/*
 * Stands in for "no area". It includes no point, is always empty, has blank descriptions and an
 * undefined range, and reports an unknown-range level in white. One shared instance is handed out,
 * and any two instances compare equal.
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
     * The shared instance is created on first use. The null check runs inside the class lock, so
     * concurrent first callers all get the same object.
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
    public void accept(Visitor visitor) {
        visitor.visitNullHeatmapArea(this);
    }

    @Override
    public boolean includes(final Point<Double> pointOnMap, MapModel mapModel) {
        return false;
    }

    public Range getRange() {
        return Range.UNDEFINED;
    }

    @Override
    public Level getLevel() {
        // Each call builds a new Level rather than reusing one.
        return Level.createUnknownRangeLevel(Color.WHITE);
    }

    @Override
    public String getLongDescription() {
        return "";
    }

    @Override
    public String getDetailedDescription(Point<Double> position) {
        return "";
    }

    /**
     * The hash is a constant because equals treats every NullHeatmapArea as equal, so equal
     * objects get equal hashes.
     */
    @Override
    public int hashCode() {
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
        // The classes must match exactly, so a subclass instance never equals this one.
        if (!obj.getClass().equals(this.getClass())) {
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
}
