/*
 * Stand-in for the visualization engine's propagation/obstacle model (com.sellenia.accesspoint.PlanarObstacle, in
 * no part; the engine's obfuscated classes are its internals). A thin obstacle (a wall) given by its plane:
 * coefficients a, b, c, d of a*x + b*y + c*z + d = 0.
 */
package com.sellenia.accesspoint;

public interface PlanarObstacle extends Obstacle {

    double[] getPlane();
}
