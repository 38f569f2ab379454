/*
 * Wraps an iterator of link points and converts each one lazily from map coordinates to floor
 * coordinates. The service's coordinate system manager turns the map ID and x/y into a floor
 * point, which is normalized before a new LinkPoint with the old ID is built.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.LinkPoint;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.Iterator;

public class MappedLinkPointIterator implements Iterator
	{
	final Iterator delegate;
	final FloorBasedModelService service;

	public MappedLinkPointIterator(FloorBasedModelService service,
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

	public LinkPoint next()
		{
		LinkPoint old = (LinkPoint) delegate.next();
		FloorPoint temp = service.coordinateSystemManager.getFloorPoint(old
				.getMapId(), old.getX(), old.getY(), 0);
		temp = FloorBasedModelService.normalizeCoordinates(service, temp);
		LinkPoint result = new LinkPoint(old.getId(), temp.getFloorId(), temp
				.getX(), temp.getY());
		// When the service's debug flag is set, every replacement is printed to standard error.
		if (FloorBasedModelService.isDebugEnabled(service))
			System.err.println("FloorBasedModelService: LinkPoint " + old
					+ " is replaced with LinkPoint " + result);
		return result;
		}

	public void remove()
		{
		delegate.remove();
		}
	}
