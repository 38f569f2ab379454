package com.sellenia.tracking;

import com.sellenia.geometry.Edge;
import com.sellenia.math.radio.threed.RadioSignalPropagation3D;
import com.sellenia.positioning.model.location.FloorPoint;

public interface GeometricSignalModel {
    double getTilt();
    double getAzimuth();
    RadioSignalPropagation3D getWallModel();
    /**
     * Signal strength at the point for the given elevation and azimuth (radians) from the source.
     */
    double predictSignal(FloorPoint at, double elevation, double azimuth);
    double edgeAttenuation(Edge edge, double distance);
}
