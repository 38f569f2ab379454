/*
 * Lazily rewrites each measurement from the wrapped iterator. Its map point goes through the
 * service's coordinate manager (with 0.0) to a floor point, is normalized by the service and
 * converted back, while the survey track id, timestamp and belief are copied into a new
 * MapPositionMeasurement.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.Iterator;

/**
 * Passes the map point of each wrapped measurement through the service's floor coordinates.
 */
public class ProjectedMeasurementIterator implements Iterator {
    final Iterator inner;
    final FloorBasedModelService service;
    public ProjectedMeasurementIterator (FloorBasedModelService service, Iterator inner) {
        this.service = service;
        this.inner = inner;
    }
    @Override
    public boolean hasNext () {
        return inner.hasNext();
    }
    @Override
    public MapPositionMeasurement next () {
        // Every inner element must be a MapPositionMeasurement, or the cast throws
        // ClassCastException.
        MapPositionMeasurement wrapped = (MapPositionMeasurement)inner.next();
        FloorPoint canonicalPoint = service.coordinateSystemManager.getFloorPoint(wrapped.getMapPoint(), 0.0);
        canonicalPoint = FloorBasedModelService.normalizeCoordinates(service, canonicalPoint);
        return new MapPositionMeasurement(wrapped.getSurveyTrackId(),
            wrapped.getTimestamp(), FloorBasedModelService.toMapPoint(service, canonicalPoint),
            wrapped.getBelief()
        );
    }
    @Override
    public void remove () {
        // Delegated, so it acts on the element inner last returned and not on the new copy.
        inner.remove();
    }
}
