/*
 * Lazily rewrites each MapProjection from the wrapped iterator. Its map point goes through the
 * service's coordinate manager (with 0.0) to a floor point, is normalized and converted back, and
 * the reference point id is copied into a new MapProjection.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapProjection;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.Iterator;

/**
 * Passes the map point of each MapProjection of the wrapped iterator
 * through the service's floor coordinates.
 */
public class ProjectedProjectionIterator implements Iterator {
    final Iterator inner;
    final FloorBasedModelService service;
    public ProjectedProjectionIterator (FloorBasedModelService service, Iterator inner) {
        this.service = service;
        this.inner = inner;
    }
    @Override
    public boolean hasNext () {
        return inner.hasNext();
    }
    @Override
    public MapProjection next () {
        // Every inner element must be a MapProjection, or the cast throws ClassCastException.
        MapProjection toTransform = (MapProjection)inner.next();
        FloorPoint canonicalPoint = service.coordinateSystemManager.getFloorPoint(toTransform.getMapPoint(), 0.0);
        canonicalPoint = FloorBasedModelService.normalizeCoordinates(service, canonicalPoint);
        return new MapProjection(toTransform.getReferencePointId(),
            FloorBasedModelService.toMapPoint(service, canonicalPoint)
        );
    }
    @Override
    public void remove () {
        // Delegated, so it acts on the element inner last returned and not on the new copy.
        inner.remove();
    }
}
