package com.sellenia.sitesurvey.heatmap.area;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;

import java.util.Optional;

/**
 * An area of a heatmap that reports containment, hover distance, tooltip text and its level.
 * Callers tell the implementations apart through Visitor.
 */
public interface HeatmapArea {
    /**
     * Return true if the provided location is contained within the area.
     */
    boolean includes(Point<Double> locationInPlan, MapModel mapModel);

    /**
     * Return optionally an override for the heatmap type name shown in the tooltip.
     * @see com.sellenia.sitesurvey.heatmap.levels.UnitFormat#overrideHeatmapTypeNameToTooltip()
     */
    Optional<String> overrideHeatmapTypeNameToTooltip();

    /**
     * Return the level where the area belongs to.
     */
    Level getLevel();

    /**
     * Return true if the HeatmapArea is empty.
     */
    boolean isEmpty();

    /**
     * @param Visitor visitor to accept
     */
    void accept(Visitor Visitor);

    /**
     * Every visit method defaults to doing nothing, so a visitor overrides only the area kinds it
     * handles.
     */
    interface Visitor{
        default void visitDefaultHeatmapArea(DefaultHeatmapArea defaultArea){

        }
        default void visitPointHeatmapArea(PointHeatmapArea pointHeatmapArea){

        }
        default void visitNullHeatmapArea(NullHeatmapArea unknownHeatmapArea){

        }
    }

    /**
     * Return description of the view given the locationInPlan that can be used for cursor tooltip placed on the area.
     */
    String getDetailedDescription(Point<Double> locationInPlan, boolean allowHtmlTags);

    /**
     *
     * @param location at which to locate the heatmap area.
     * @return returns distance to nearest HeatmapArea including <code>location</code>. If
     * <code>location</code> not inside a HeatmapArea, returns {@link Double#NaN}
     */
    default double getDistanceToNearestIncluding(Point<Double> location, MapModel mapModel){
        // By default an area is at distance zero when it contains the point. Implementations that
        // hit-test by proximity override this method.
        return includes(location, mapModel) ? 0.0D  : Double.NaN;
    }
}
