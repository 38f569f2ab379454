package com.sellenia.tracking;

import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Point;

public interface GeometricSignalModel {
    double getMinDistance();
    double getMaxDistance();
    PathLossModel getWallModel();
    /**
     * The item location is a Point, while the target is given as separate coordinates.
     */
    double estimateAttenuation(Point itemLocation, double targetX, double targetY);
    double edgeAttenuation(Edge edge, double distance);
}
