/*
 * Stand-in for the visualization engine's propagation/obstacle model (com.sellenia.accesspoint.EdgeProjection, in
 * no part; the engine's obfuscated classes are its internals). Projects a ray onto a floor's altitude for the
 * obstacle tests. Not rebuilt: the ray is handed back as it is (it only feeds obstacle tests, and the stand-in
 * model has no obstacles).
 */
package com.sellenia.accesspoint;

import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Point;

public final class EdgeProjection {

    private EdgeProjection() {
    }

    public static Edge project(Edge edge, Point origin, double floorAltitude) {
        return edge;
    }
}
