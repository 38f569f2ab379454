package com.sellenia.tracking;

import com.sellenia.modelservice.MapPolygon;
import com.sellenia.modelservice.MapPolygonRegion;
import com.sellenia.modelservice.Point;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.Iterator;

/**
 * Rewrites each region's polygon into floor coordinates and keeps the context ID.
 */
public class MappedPolygonRegionIterator implements Iterator
	{
	final Iterator delegate;
	final FloorBasedModelService service;

	public MappedPolygonRegionIterator(FloorBasedModelService service,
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

	public MapPolygonRegion next()
		{
		MapPolygonRegion old = (MapPolygonRegion) delegate.next();
		MapPolygon mapPolygon = old.getMapPolygon();
		Point[] newPolygon = new Point[mapPolygon.getPolygon().length];
		Point[] polygon = mapPolygon.getPolygon();
		// The floor comes from the first vertex. A vertex on another floor is logged only when
		// debug is enabled, and the region still takes the first floor.
		long floorId = -1;
		for (int i = 0; i < newPolygon.length; ++i)
			{
			FloorPoint temp = service.coordinateSystemManager.createPosition(
					mapPolygon.getMapId(), polygon[i].getX(), polygon[i].getY(),
					0);
			FloorBasedModelService.normalizeCoordinates(service, temp);
			newPolygon[i] = new Point(temp.getX(), temp.getY());
			if (floorId < 0)
				floorId = temp.getFloorId();
			else if (floorId != temp.getFloorId())
				{
				if (FloorBasedModelService.getLogger().isDebugEnabled())
					FloorBasedModelService
							.getLogger()
							.warn(
									"Fatal error @ FloorBasedModelService.allMapPolygonRegions().next() : Polygon points of a MapPolygonRegion are not on the same floor");
				}
			}
		// A negative floor, as with an empty polygon, returns the original region unchanged.
		if (floorId >= 0)
			{
			return new MapPolygonRegion(old.getContextId(), new MapPolygon(
					floorId, newPolygon));
			}
		else
			return old;
		}

	public void remove()
		{
		delegate.remove();
		}
	}
