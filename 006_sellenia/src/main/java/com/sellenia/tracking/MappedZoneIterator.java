/*
 * Wraps an iterator of zones and converts each zone's polygon vertices from map coordinates to
 * normalized floor coordinates. It builds a new Zone with the same ID and part area on the floor
 * of the first vertex that yields a non-negative floor ID.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.Point;
import com.sellenia.modelservice.Zone;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.Iterator;

public class MappedZoneIterator implements Iterator
	{
	final Iterator delegate;
	final FloorBasedModelService service;

	public MappedZoneIterator(FloorBasedModelService service, Iterator delegate)
		{
		super();
		this.service = service;
		this.delegate = delegate;
		}

	public boolean hasNext()
		{
		return delegate.hasNext();
		}

	public Zone next()
		{
		Zone old = (Zone) delegate.next();
		Point[] polygon = old.getPolygon();
		// The new polygon keeps the vertex count and order of the old one.
		Point[] newPolygon = new Point[polygon.length];
		long floorId = -1;
		for (int i = 0; i < polygon.length; ++i)
			{
			FloorPoint temp = service.coordinateSystemManager.getFloorPoint(
					old.getMapId(), polygon[i].getX(), polygon[i].getY(), 0);
			temp = FloorBasedModelService.normalizeCoordinates(service, temp);
			newPolygon[i] = new Point(temp.getX(), temp.getY());
			// Once a non-negative floor is found it is kept; later vertices are not compared
			// against it.
			if (floorId < 0)
				floorId = temp.getFloorId();
			}
		if (floorId >= 0)
			{
			Zone result = new Zone(old.getId(), floorId, newPolygon,
					old.getPartArea());
			if (FloorBasedModelService.isDebugEnabled(service))
				System.err.println("FloorBasedModelService: Old zone = " + old
						+ " new zone = " + result);
			return result;
			}
		else
			{
			// A zone with no vertices, or only negative floor IDs, is returned unconverted, with a
			// debug message.
			if (FloorBasedModelService.isDebugEnabled(service))
				System.err
						.println("FloorBasedModelService: ZONE ID IS NEGATIVE");
			return old;
			}
		}

	public void remove()
		{
		delegate.remove();
		}
	}
