package com.sellenia.positioning.model.location;

import com.sellenia.geometry.Point;

/**
 * A position given as a 3D point plus the id of the floor it lies on. The z coordinate is the
 * height above the bottom of that floor, not an altitude.
 */
public class FloorPoint {

    private final long floorId;
    private final Point point;

    public FloorPoint(final long floorId, final Point point) {
        // The height must be in meters.
        this.floorId = floorId;
        this.point = point;
    }

    public FloorPoint(final double x, final double y, final double height, final long floorId) {
        this(floorId, new Point(x, y, height));
    }

    public FloorPoint(final double x, final double y) {
        // Points built without a floor get floor id -1 and height 0.
        this(x, y, 0, -1);
    }

    public final long getFloorId() {
        return floorId;
    }

    /**
     * Returns the height of this point in meters. The height means the vertical
     * deviation from the bottom of the floor where this point resides on.
     */// TODO : Prefer using altitude in meters ASL (above Sea Level)
    public final double getHeight() {
        return point.getZ();
    }

    public final double getX() {
        return point.getX();
    }

    public final double getY() {
        return point.getY();
    }

	public Point getPoint() {
		return point;
	}

    /**
     * Calculates the distance between the two given FloorPoints. Works only if
     * both points have the same floor and returns NaN if this isn't the case.
     * TODO this is a mathematically correct measure; perhaps the interface
     * should be changed to have also single float precision.
     *
     */
    public final double withinFloorDistance(final FloorPoint point2) {
        // Null or a different floor gives NaN, which compares false with every value, so callers
        // must test with Double.isNaN. Two points that both have floor id -1 still get a distance.
        if (point2 != null && point2.floorId == this.floorId) {
            return this.point.distance(point2.point);
        } else {
        	return Double.NaN;
        }
    }

    @Override
    public final String toString() {
        return "FloorID=" + floorId + " x=" + point.getX() + " y=" + point.getY()
               + " height=" + point.getZ();
    }

}
