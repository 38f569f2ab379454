package com.sellenia.planning.api.environment;

import com.sellenia.modelservice.MapPolygonAreas;

/**
 * Of a planning operation: the areas where access points may be placed, per map.
 */
public interface ApDeploymentAreas extends MapPolygonAreas {
}
