package com.sellenia.planning.api.environment;

import com.sellenia.modelservice.MapPolygonAreas;

/**
 * Of a planning operation: the areas the plan must cover, per map.
 */
public interface TargetPlanningAreas extends MapPolygonAreas {
}
