package com.sellenia.modelservice.util;

import com.sellenia.geometry2d.Polygon2D;

/**
 * Interface for a set of methods for introspecting the floor plan model
 * (just subset of what the model service functionality?)
 *
 */
public interface MapModelInfo {

    /**
     * Maps uniformly indexed set of sequential numbers 0, 1, 2, 3, ... N-1.
     * @return number of maps in the model
     */
    int getMapCount();

    /**
     * i ranges from 0 to getMapCount() - 1.
     */
    long getNthMapId(int i);

    long getMapId(String name);

    String getMapName(long id);

    double getMapPixelsPerMeter(long id);

    Polygon2D getMapBoundingPolygon(long id);

}
