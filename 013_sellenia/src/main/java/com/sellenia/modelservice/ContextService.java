package com.sellenia.modelservice;

import java.util.Iterator;

/**
 * The contexts (areas) of the model, how they nest and the regions they cover.
 */
public interface ContextService {

    Iterator<Context> allContexts();

    Iterator<ContextRelation> allContextRelations();

    /**
     * The regions of every kind below.
     */
    Iterator<ContextRegion> allContextRegions();

    Iterator<MapRegion> allMapRegions();

    Iterator<ZoneRegion> allZoneRegions();

    Iterator<MapMultiPolygonRegion> allMapPolygonRegions();

    /**
     * The polygon regions before any filtering of the maps (like allOriginalMaps()).
     */
    default Iterator<MapMultiPolygonRegion> allOriginalMapPolygonRegions() {
        return allMapPolygonRegions();
    }

    Iterator<MapCircleRegion> allMapCircleRegions();

    Iterator<RailRegion> allRailRegions();

    Iterator<TargetRegion> allTargetRegions();
}
