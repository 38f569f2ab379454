/*
 * Wraps an iterator of physical signal source positions and, on each next(), moves the position
 * from map coordinates to normalized floor coordinates through the service's coordinate system
 * manager. The source ID and height carry over unchanged. Only the map point is rebuilt, with the
 * floor ID where the map ID was.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.Iterator;

public class MappedSignalSourceIterator implements Iterator
	{
	final Iterator delegate;
	final FloorBasedModelService service;

	public MappedSignalSourceIterator(FloorBasedModelService service,
			Iterator delegate)
		{
		super();
		this.service = service;
		this.delegate = delegate;
		}

	public boolean hasNext()
		{
		return delegate.hasNext();
		}

	public PhysicalSignalSourcePosition next()
		{
		PhysicalSignalSourcePosition old = (PhysicalSignalSourcePosition) delegate
				.next();
		FloorPoint temp = service.coordinateSystemManager.getFloorPoint(
				old.getPosition().getMapId(), old.getPosition().getX(), old
						.getPosition().getY(), 0);
		temp = FloorBasedModelService.normalizeCoordinates(service, temp);
		MapPoint newPoint = new MapPoint(temp.getFloorId(), temp.getX(),
				temp.getY());
		return new PhysicalSignalSourcePosition(old.getPhysicalSignalSourceId(),
				newPoint, old.getHeight());
		}

	public void remove()
		{
		// Removal acts on the wrapped iterator's current element.
		delegate.remove();
		}
	}
