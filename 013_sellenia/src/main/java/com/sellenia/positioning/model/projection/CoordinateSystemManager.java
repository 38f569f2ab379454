package com.sellenia.positioning.model.projection;

import com.sellenia.geometry2d.Polygon2D;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.model.location.FloorPoint;

/**
 * Converts between map points (pixels of a map) and floor points (meters in the floor's
 * coordinate system) on top of the building geometry of {@link CoordinateSystem3DModel}.
 */
public interface CoordinateSystemManager extends CoordinateSystem3DModel {

	/**
	 * @param mapPoint point on a map, in map pixels
	 * @param height height above the floor in meters
	 * @return the same point on the floor the map lies on
	 */
	FloorPoint getFloorPoint(MapPoint mapPoint, double height);

	/**
	 * @param mapId id of the map
	 * @param x map x in pixels
	 * @param y map y in pixels
	 * @param height height above the floor in meters
	 * @return the point on the floor the map lies on
	 */
	FloorPoint getFloorPoint(long mapId, double x, double y, double height);

	/**
	 * @param point point on a floor
	 * @return the same point on the floor's (first) map
	 */
	MapPoint getMapPoint(FloorPoint point);

	/**
	 * @param x floor x in meters
	 * @param y floor y in meters
	 * @param height height above the floor in meters
	 * @param floorId id of the floor
	 * @return the point on the floor's (first) map
	 */
	MapPoint getMapPoint(double x, double y, double height, long floorId);

	/**
	 * @param mapId id of a map
	 * @return the outline of the map in floor coordinates (meters)
	 */
	Polygon2D getMapBoundingPolygonMeters(long mapId);
}
