/*
 * Represents a heatmap region as a set of point rows instead of a shape. The set starts empty and
 * is filled through add. Plain containment is not supported, so hit testing has to go through
 * getDistanceToNearestIncluding. That method finds the nearest row within a radius that follows
 * the current zoom. Tooltip text and the type-name override come from the unit format, which gets
 * the context's domain id.
 */
package com.sellenia.sitesurvey.heatmap.area;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.ModelDomainId;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap.HeatmapLayer;
import com.sellenia.visualization.representation.PointRepresentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class PointHeatmapArea implements HeatmapArea {

    private final List<PointRepresentation.Row> rows = new ArrayList<>();
    private final ModelDomainId contextId;
    private final UnitFormat unitFormat;
    private final Level level;

    public PointHeatmapArea(ModelDomainId contextId, UnitFormat unitFormat, Level level) {
        this.contextId = contextId;
        this.unitFormat = unitFormat;
        this.level = level;
    }

    public void add(PointRepresentation.Row row) {
        this.rows.add(row);
    }

    @Override
    public boolean includes(Point<Double> locationInWorldCoordinates, MapModel mapModel) {
        // Callers must use getDistanceToNearestIncluding, which this class overrides, instead of
        // this method.
        throw new UnsupportedOperationException();
    }

    @Override
    public double getDistanceToNearestIncluding(Point<Double> locationInWorldCoordinate, MapModel mapModel) {

        // The pick radius is computed from a base of 20.0, the world-to-view x scale and the map's
        // units per meter, so it changes with the zoom.
        final double radius =
                HeatmapLayer.computePointRadius(
                        20.0,
                        mapModel.getMapTransformModel().getWorldToViewTransform().getMxx(),
                        mapModel.getMapScaleUnitsPerMeter());

        final com.sellenia.modelservice.Point modelPoint = new com.sellenia.modelservice.Point(locationInWorldCoordinate);

        // Rows beyond the radius are dropped and the smallest remaining distance is returned. For
        // example, distances 3, 8 and 25 with radius 10 give 3.0. If no row is in range, the
        // result is NaN, which means not inside.
        return rows.stream()
                .mapToDouble(row -> rowDistance(modelPoint, row))
                .filter(d -> d <= radius)
                .min()
                .orElse(Double.NaN);
    }

    @Override
    public String getDetailedDescription(Point<Double> locationInPlan, boolean allowHtmlTags) {
        return unitFormat.describeDetailedByArea(level, locationInPlan, contextId.getDomainId(), allowHtmlTags);
    }

    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        return unitFormat.overrideHeatmapTypeNameToTooltip();
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public boolean isEmpty() {
        // Stays true until the first call to add.
        return this.rows.isEmpty();
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visitPointHeatmapArea(this);
    }

    private static String describeRow(PointRepresentation.Row row) {
        return String.format(Locale.US, "<p>value=%f, belief=%f</p>", row.value, row.belief);
    }

    private static double rowDistance(com.sellenia.modelservice.Point modelPoint, PointRepresentation.Row row) {
        return row.point.distance(modelPoint);
    }
}
