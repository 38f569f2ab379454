/*
 * A map region defined by a shape. The ContextArea geometry answers hit tests and emptiness, and
 * the UnitFormat turns the Level into tooltip text, passing along the area's domain id for
 * detailed descriptions. Every constructor ends in the three-argument one. The null-color forms
 * use no unit format and an unknown-range level in the given color. The list form first merges the
 * shapes into one.
 */
package com.sellenia.sitesurvey.heatmap.area;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.visualization.ContextArea;

import java.awt.Color;
import java.awt.geom.Area;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class DefaultHeatmapArea implements HeatmapArea {

    public final ContextArea area;
    public final Level level;
    public final UnitFormat unitFormat;

    public DefaultHeatmapArea(final ContextArea area, Color nullColor) {
        this(area, DefaultUnitFormat.NONE, Level.createUnknownRangeLevel(nullColor));
    }

    public DefaultHeatmapArea(Area area, Color nullColor) {
        this(new ContextArea(area), nullColor);
    }

    public DefaultHeatmapArea(ContextArea area, UnitFormat unitFormat, Level level) {
        this.area = area;
        this.unitFormat = unitFormat;
        this.level = level;
    }

    public DefaultHeatmapArea(List<ContextArea> areas, UnitFormat unitFormat, Level level) {
        this(union(areas), unitFormat, level);
    }

    public DefaultHeatmapArea(Area area, UnitFormat unitFormat, Level level) {
        this(new ContextArea(area), unitFormat, level);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visitDefaultHeatmapArea(this);
    }

    /**
     * The point is tested in the same coordinates as the stored Area. The map model plays no part
     * here.
     */
    @Override
    public boolean includes(Point<Double> point, MapModel mapModel) {
        return this.area.getArea().contains(point.getX(), point.getY());
    }

    @Override
    public String getLongDescription() {
        return unitFormat.describeVerbosely(level);
    }

    @Override
    public String getDetailedDescription(Point<Double> position) {
        return unitFormat.describeDetailedByArea(level, position, getAreaId());
    }

    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        return unitFormat.overrideHeatmapTypeNameToTooltip();
    }

    @Override
    public Level getLevel() {
        return level;
    }

    public UnitFormat getUnitFormat() {
        return unitFormat;
    }

    @Override
    public boolean isEmpty() {
        return area.getArea().isEmpty();
    }

    /**
     * This is null when the context area has no id, and the detailed description then receives a
     * null area id.
     */
    private UUID getAreaId() {
        return area.getId() == null ? null : area.getId().getDomainId();
    }

    /**
     * The result starts from a clone of the first shape and keeps the first area's id, so the
     * caller's first Area is never grown by add. A null or empty list gives an empty ContextArea.
     * Adding the first shape again in the loop changes nothing, because a union with itself is the
     * same shape.
     */
    private static ContextArea union(List<ContextArea> contextAreas) {
        if (contextAreas == null || contextAreas.isEmpty()) {
            return new ContextArea();
        }
        ContextArea first = contextAreas.get(0);
        ContextArea result = new ContextArea(first.getId(), (Area) first.getArea().clone());
        for (ContextArea area : contextAreas) {
            result.getArea().add(area.getArea());
        }
        return result;
    }
}
