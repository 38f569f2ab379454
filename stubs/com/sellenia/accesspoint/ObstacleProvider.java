/*
 * Stand-in for the visualization engine's propagation/obstacle model (com.sellenia.accesspoint.ObstacleProvider,
 * in no part; the engine's obfuscated classes are its internals). The obstacles of a wall model by floor. The
 * stand-in wall model holds none, so no ray meets an obstacle.
 */
package com.sellenia.accesspoint;

import com.sellenia.geometry.Point;

import java.util.Collections;
import java.util.Iterator;

public class ObstacleProvider {

    private final WallModel wallModel;

    public ObstacleProvider(WallModel wallModel) {
        this.wallModel = wallModel;
    }

    /**
     * The obstacles of a floor; the other two arguments (callers pass null) narrow them further.
     */
    public FloorObstacles getObstacles(Object source, long floorId, Object filter) {
        return new FloorObstacles();
    }

    public static class FloorObstacles {

        public Iterator<Obstacle> findIntersecting(Point from, Point to) {
            return Collections.emptyIterator();
        }
    }
}
