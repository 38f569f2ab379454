/*
 * Stand-in for the visualization engine's propagation/obstacle model (com.sellenia.accesspoint.Obstacle, in no
 * part; the engine's obfuscated classes are its internals). One obstacle on a ray: the distances along the ray
 * where it starts and ends (NaN when open) and the path length it is capped at (NaN when none).
 */
package com.sellenia.accesspoint;

public interface Obstacle {

    double getNearDistance();

    double getFarDistance();

    double getLimit();
}
