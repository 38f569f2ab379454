package com.sellenia.planning.api.environment;

import com.sellenia.modelservice.MapPolygonAreas;

/**
 * Of a planning operation: the areas where the clients are, per map.
 */
public interface ClientAreas extends MapPolygonAreas {
}
