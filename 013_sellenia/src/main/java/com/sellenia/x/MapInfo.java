package com.sellenia.x;

import com.sellenia.geometry2d.Polygon2D;
import com.sellenia.modelservice.Map;

/**
 * A map of the model with its bounding polygon and its index among the maps (DefaultModelServiceInfo).
 */
public class MapInfo {

	public final Map map;
	public final Polygon2D boundingPolygon;
	public final int index;

	public MapInfo(Map map, Polygon2D boundingPolygon, int index) {
		this.map = map;
		this.boundingPolygon = boundingPolygon;
		this.index = index;
	}
}
