/*
 * Represents a heatmap region as a ContextArea shape, together with the unit format and level used
 * to describe it. Every constructor leads to the three-argument one; the others wrap a plain Area,
 * merge a list of areas, or fill in defaults from a single color. Hit testing checks the shape
 * directly. Tooltip text and the type-name override both come from the unit format, which gets the
 * area's domain id.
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
    final public ContextArea area;
    final public UnitFormat unitFormat;

    public final Level level;


    /**
     * With only a color, the area gets DefaultUnitFormat.NONE and an unknown-range level built
     * from that color.
     */
    public DefaultHeatmapArea(Area area, Color color) {
        this(new ContextArea(area), color);
    }

    public DefaultHeatmapArea(ContextArea area, Color color) {
        this(area, DefaultUnitFormat.NONE, Level.createUnknownRangeLevel(color));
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
    public boolean includes(Point<Double> locationInPlan, MapModel mapModel) {
        // Tests the plan location against the shape only; the map model is not used.
        return this.area.getArea().contains(locationInPlan.getX(), locationInPlan.getY());
    }

    @Override
    public String getDetailedDescription(Point<Double> locationInPlan, boolean allowHtmlTags) {

        final UUID areaId = getAreaId();

        return unitFormat.describeDetailedByArea(level, locationInPlan, areaId, allowHtmlTags);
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
        return this.area.getArea().isEmpty();
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visitDefaultHeatmapArea(this);
    }

    private UUID getAreaId() {
        // A missing context id gives a null UUID, which is passed on to the unit format.
        return this.area.getId() == null ? null : this.area.getId().getDomainId();
    }

    /**
     * A null or empty list gives a new ContextArea. Otherwise the result takes the id of the first
     * area only and starts from a clone of its shape, so adding to it leaves the caller's first
     * shape unchanged.
     */
    private static ContextArea union(List<ContextArea> areas) {
        if (areas == null || areas.isEmpty()) {
            return new ContextArea();
        }
        final ContextArea emptyArea = areas.get(0);
        final ContextArea result = new ContextArea(
                emptyArea.getId(), (Area) emptyArea.getArea().clone());

        // The loop adds the first area again; a shape united with itself does not change.
        for (final ContextArea area : areas) {
            result.getArea().add(area.getArea());
        }
        return result;
    }
}
