/*
 * Stand-in for the visualization engine's propagation/obstacle model
 * (com.sellenia.accesspoint.SolidObstacleIntersections, in no part; the engine's obfuscated classes are its
 * internals). The path length of a ray through a solid obstacle. Not rebuilt (the stand-in model has no
 * obstacles): NaN, no crossing.
 */
package com.sellenia.accesspoint;

import com.sellenia.geometry.Edge;

public final class SolidObstacleIntersections {

    private SolidObstacleIntersections() {
    }

    public static double intersectionDistance(Edge ray3D, Edge ray2D, double length2D, double heightDelta,
            SolidObstacle obstacle, double near, double far) {
        return Double.NaN;
    }
}
