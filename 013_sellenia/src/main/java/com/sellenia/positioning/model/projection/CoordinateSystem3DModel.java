package com.sellenia.positioning.model.projection;

import com.sellenia.math.angle.AngleMath;
import com.sellenia.modelservice.Floor;
import com.sellenia.tracking.FloorEdge;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Maps floor-relative points and map/floor ids into building geometry: altitudes, floor order,
 * floor properties and map orientation.
 */
public interface CoordinateSystem3DModel {

	/**
	 * Returns the altitude (in meters above sea level, ASL) of a given point in 3D-space.
	 *
	 * @param point point to query
	 * @return altitude in meters ASL
	 */
	public double getFloorPointAltitude(final FloorPoint point);
	/**
	 * Returns the floor altitude (in meters above sea level, ASL) of a given floor.
	 *
	 * @param floorId id of the floor to query
	 * @return altitude in meters ASL
	 */
	public double getFloorAltitude(final long floorId);

	/**
	 * Calculates distance between two points in 3D-space, using @getFloorPointAltitude() to determine the vertical difference between points.
	 *
	 *  TODO they must have the same floorId.
	 *
	 * @param point1 first point
	 * @param point2 second point
	 * @return a distance in meters, or straight-line "slant range".
	 */
	public double getDistance(FloorPoint point1, FloorPoint point2);

	@FunctionalInterface
	public interface FloorEdgeFinder {
		/**
		 * This is the single abstract method, so a lambda can supply it.
		 */
		Iterator<FloorEdge> getFloorEdgeIterator(FloorPoint point1, FloorPoint point2);

		/**
		 * Every call to iterator() on the returned Iterable calls getFloorEdgeIterator again. Each
		 * for-each pass therefore computes the edges afresh rather than reusing a spent iterator.
		 */
		default Iterable<FloorEdge> getFloorEdges(final FloorPoint point1, final FloorPoint point2) {
			return () -> getFloorEdgeIterator(point1, point2);
		}
	}

	/**
	 * Determines the geometric parts that the straight line between point1 and point2 crosses.
	 */
	FloorEdgeFinder getFloorEdgeFinder();

	/**
	 * Returns the id of the floor on top of the given floor, or -1 if none.
	 * @param floorId id of a floor
	 * @return id of a floor above it, or -1 if none.
	 */
	public long floorAbove(long floorId);

	/**
	 * Returns the id of the floor below the given floor, or -1 if none.
	 * @param floorId id of a floor
	 * @return id of a floor below it, or -1 if none.
	 */
	public long floorBelow(long floorId);

	/**
	 * Return the attenuation of a floor. It is always below zero, because the attenuation is real.
	 * @param floorId id of a floor
	 * @return attenuation in dB
	 */
	public double getFloorAttenuation(long floorId);

	/**
	 * Return the thickness of a floor. It is zero or positive.
	 * @param floorId id of a floor
	 * @return thickness in meters
	 */
	public double getFloorThickness(long floorId);

	/**
	 * Get information about a floor.
	 * @param floorId id of the floor.
	 * @return floor object, or null if none.
	 */
	public Floor getFloorById(long floorId);

	/**
	 * Get a list of floors related to the building in the proper order.
	 * @param buildingId id of a building.
	 * @return a list of floors in a list, or empty list
	 */
	public List<Floor> getFloorsInOrder(long buildingId);

	public Set<Long> getBuildings();

	/**
	 * Converts a map ID to floor ID.
	 *
	 * @param id an internal ID of a map (of a floor)
	 *
	 * @return ID of the floor where the given map resides
	 */
	public long getFloorId(long id);

	/**
	 * If there are several maps on a floor this method returns the first one
	 * in the list of maps located on the given floor.
	 */
	long getFirstMapId(long floorId);

    /** Angular difference between map North and world North BUT ALSO THIS IS NEGATIVE!?! */
	double getMapToWorldAngleOffsetRadians(long mapID);

    /** Angular difference between map North and world North BUT ALSO THIS IS NEGATIVE!?! */
	default double getFirstMapToWorldAngleOffsetRadians(long floorID) {
	    // Only the first map of the floor is consulted. If maps on the same floor differ in
	    // orientation, the result holds for that first map only.
	    return getMapToWorldAngleOffsetRadians(getFirstMapId(floorID));
	}

	/**
	 * Utility method for calculating world azimuth in degrees from UI azimuth
	 *
	 * @param uiAzimuthDeg UI azimuth in degrees
	 * @param mapToWorldAngleOffsetRad angle offset from map to world in radians.
     * Use the default method {@link #getFirstMapToWorldAngleOffsetRadians(long)}
     * for a common, non-exactly-correct default.
	 * @return Azimuth world degrees
	 */
	static double fromUiToWorldAzimuthDegrees(double uiAzimuthDeg, double mapToWorldAngleOffsetRad) {
        double mapToWorldAngleOffsetDeg = Math.toDegrees(mapToWorldAngleOffsetRad);
		// Increasing UI azimuth gives decreasing world azimuth, with a 90 degree shift and the map
		// offset subtracted. For example, UI 90 with offset 0 gives 360, and UI 0 gives 450,
		// before checkAngleDegrees is applied.
		double worldAzimuthDeg = 360 - uiAzimuthDeg + 90 - mapToWorldAngleOffsetDeg;
		return AngleMath.checkAngleDegrees(worldAzimuthDeg);
	}
}
