package com.sellenia.tracking;

/**
 * The space a floor takes in its coordinate system: the horizontal box (x, y in meters) of its
 * maps and the vertical box (x, altitude) from the floor altitude up to altitude plus floor height.
 * CoordinateSystemManager.pathBetween cuts a 3D segment into the parts inside each floor.
 */
public class FloorGeometry {

    private Box horizontal;
    private Box vertical;

    public FloorGeometry(Box horizontal, Box vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    /**
     * Grows this geometry to hold another map of the same floor.
     */
    public void merge(FloorGeometry other) {
        horizontal = horizontal.union(other.horizontal);
        vertical = vertical.union(other.vertical);
    }

    public boolean contains(double x, double y, double z) {
        return horizontal.getExtentStart() <= x && x <= horizontal.getExtentEnd()
                && horizontal.getCrossStart() <= y && y <= horizontal.getCrossEnd()
                && vertical.getCrossStart() <= z && z <= vertical.getCrossEnd();
    }

    /**
     * @return the points where the segment from (x0, y0, z0) to (x1, y1, z1) enters and leaves
     *         this floor's space: none, one (an end lies inside) or two
     */
    public double[][] intersect(double x0, double y0, double z0, double x1, double y1, double z1) {
        double[] from = {x0, y0, z0};
        double[] delta = {x1 - x0, y1 - y0, z1 - z0};
        double[] low = {horizontal.getExtentStart(), horizontal.getCrossStart(), vertical.getCrossStart()};
        double[] high = {horizontal.getExtentEnd(), horizontal.getCrossEnd(), vertical.getCrossEnd()};
        double enter = Double.NEGATIVE_INFINITY;
        double leave = Double.POSITIVE_INFINITY;
        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0) {
                if (from[axis] < low[axis] || from[axis] > high[axis]) {
                    return new double[0][];
                }
                continue;
            }
            double t1 = (low[axis] - from[axis]) / delta[axis];
            double t2 = (high[axis] - from[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            leave = Math.min(leave, Math.max(t1, t2));
        }
        if (enter > leave) {
            return new double[0][];
        }
        boolean entersOnSegment = 0 <= enter && enter <= 1;
        boolean leavesOnSegment = 0 <= leave && leave <= 1 && leave != enter;
        if (entersOnSegment && leavesOnSegment) {
            return new double[][] {pointAt(from, delta, enter), pointAt(from, delta, leave)};
        } else if (entersOnSegment) {
            return new double[][] {pointAt(from, delta, enter)};
        } else if (leavesOnSegment) {
            return new double[][] {pointAt(from, delta, leave)};
        }
        return new double[0][];
    }

    private static double[] pointAt(double[] from, double[] delta, double t) {
        return new double[] {from[0] + t * delta[0], from[1] + t * delta[1], from[2] + t * delta[2]};
    }
}
