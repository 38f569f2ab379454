/*
 * A heatmap area made of sample rows collected through add, all sharing one context id, unit
 * format and level. It has no shape, so includes is unsupported. Hit testing goes through
 * getDistanceToNearestIncluding, which finds the closest row within a cut-off that follows the
 * current zoom and map scale. Descriptions come from the unit format, which receives the context's
 * domain id for detailed text.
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
import java.util.OptionalDouble;

public class PointHeatmapArea implements HeatmapArea
{
    /**
     * Filled only by add. Until the first add, isEmpty reports true.
     */
    private final List<PointRepresentation.Row> rows = new ArrayList<>();
    private final ModelDomainId contextId;
    private final UnitFormat unitFormat;
    private final Level level;

    public PointHeatmapArea(
        ModelDomainId contextId,
        UnitFormat unitFormat,
        Level level)
    {
        this.contextId = contextId;
        this.unitFormat = unitFormat;
        this.level = level;
    }

    public void add(PointRepresentation.Row row) {
        rows.add(row);
    }

    @Override
    public boolean includes(Point<Double> pointOnMap, MapModel mapModel) {
        // Callers must use getDistanceToNearestIncluding for this kind of area instead of this
        // method.
        throw new UnsupportedOperationException();
    }

    @Override
    public double getDistanceToNearestIncluding(
        Point<Double> position,
        MapModel mapModel)
    {
        // HeatmapLayer derives the cut-off from a nominal 20, the x scale of the world-to-view
        // transform and the map units per meter. Rows farther away than the cut-off are ignored.
        final double maxDistancePixels = HeatmapLayer.computePointRadius(
            20,
            mapModel.getMapTransformModel().getWorldToViewTransform().getMxx(),
            mapModel.getMapScaleUnitsPerMeter());
        // The map position is converted into the model-service point type that rows measure
        // distance against.
        final com.sellenia.modelservice.Point point =
            new com.sellenia.modelservice.Point(position);
        // This picks the closest row at or within the cut-off. With no rows, or none in reach, the
        // result is NaN, which matches the interface meaning of "outside".
        final OptionalDouble min =
            rows
                .stream()
                .mapToDouble(r -> distanceFrom(point, r))
                .filter(d -> d <= maxDistancePixels)
                .min();
        return min.orElse(Double.NaN);
    }

    @Override
    public String getLongDescription() {
        return unitFormat.describeVerbosely(level);
    }

    @Override
    public String getDetailedDescription(Point<Double> position) {
        return unitFormat.describeDetailedByArea(level, position, contextId.getDomainId());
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
        return rows.isEmpty();
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visitPointHeatmapArea(this);
    }

    /**
     * Formats with Locale.US so the decimal separator is always a dot, whatever the default
     * locale.
     */
    private static String formatRow(PointRepresentation.Row row) {
        return String.format(Locale.US, "<p>value=%f, belief=%f</p>", row.value, row.belief);
    }

    private static double distanceFrom(com.sellenia.modelservice.Point point, PointRepresentation.Row row)
    {
        return row.point.distance(point);
    }
}
