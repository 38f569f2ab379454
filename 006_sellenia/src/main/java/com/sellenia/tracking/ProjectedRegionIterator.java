/*
 * Lazily rewrites each MapCircleRegion from the wrapped iterator. Its center goes through the
 * service's coordinate manager (with 0.0) to a floor point, is normalized and converted back,
 * while the context id and the radius are copied unchanged into a new region.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapCircleRegion;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.Iterator;

/**
 * Passes the center of each MapCircleRegion of the wrapped iterator
 * through the service's floor coordinates.
 */
public class ProjectedRegionIterator implements Iterator {

    final Iterator inner;
    final FloorBasedModelService service;
    public ProjectedRegionIterator (FloorBasedModelService service, Iterator inner) {
    	this.service = service;
    	this.inner = inner;
    }
    @Override
    public boolean hasNext () {
        return inner.hasNext();
    }
    @Override
    public void remove () {
        // Delegated, so it acts on the element inner last returned and not on the new copy.
        inner.remove();
    }
    @Override
    public MapCircleRegion next () {
        // Every inner element must be a MapCircleRegion, or the cast throws ClassCastException.
        MapCircleRegion toTransform = (MapCircleRegion)inner.next();
        FloorPoint canonicalPoint = service.coordinateSystemManager.getFloorPoint(toTransform.getCenter(), 0.0);
        canonicalPoint = FloorBasedModelService.normalizeCoordinates(service, canonicalPoint);
        return new MapCircleRegion(toTransform.getContextId(),
            FloorBasedModelService.toMapPoint(service, canonicalPoint), 
            toTransform.getRadius()
        );
    }
}
