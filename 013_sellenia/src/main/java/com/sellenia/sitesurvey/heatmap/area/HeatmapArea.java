/*
 * Common contract for heatmap regions on a map: hit testing, tooltip texts, the applied level and
 * emptiness. The visitor has one no-op default per area kind, so a caller overrides only the kinds
 * it handles.
 */
package com.sellenia.sitesurvey.heatmap.area;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;

import java.util.Optional;

public interface HeatmapArea {

    public boolean includes(Point<Double> pointOnMap, MapModel mapModel);

    public String getLongDescription();
    public String getDetailedDescription(Point<Double> position);

    public Optional<String> overrideHeatmapTypeNameToTooltip();

    /**
     * @return the applied level (may be unknown)
     */
    public Level getLevel();

    public boolean isEmpty();

    public void accept(HeatmapArea.Visitor visitor);

    interface Visitor {
        default void visitDefaultHeatmapArea(DefaultHeatmapArea defaultArea) {
        }

        default void visitPointHeatmapArea(PointHeatmapArea pointHeatmapArea) {
        }

        default void visitNullHeatmapArea(NullHeatmapArea nullHeatmapArea) {
        }
    }

    /**
     * By default this gives 0 inside and NaN outside, so NaN means "not near". Point areas
     * override it to return a real distance.
     */
    default double getDistanceToNearestIncluding(Point<Double> position, MapModel mapModel)
    {
        return includes(position, mapModel) ? 0 : Double.NaN;
    }
}
