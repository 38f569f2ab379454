package com.sellenia.modelservice;

import java.util.Iterator;

/**
 * The maps of the model and their reference points.
 */
public interface MapTopologyService {

    /**
     * The maps as they are in the project, before any cropping or splitting.
     */
    Iterator<Map> allOriginalMaps();

    Iterator<Map> allMaps();

    Iterator<ReferencePoint> allReferencePoints();

    Iterator<MapProjection> allMapProjections();
}
