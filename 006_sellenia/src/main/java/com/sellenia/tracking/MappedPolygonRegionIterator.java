/*
 * Wraps an iterator of multi-polygon regions and converts every ring point from the region's map
 * coordinates to normalized floor coordinates. It returns a new region with the same context and
 * area IDs, placed on the floor of the first point that yields a non-negative floor ID.
 */
package com.sellenia.tracking;

import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.modelservice.MapMultiPolygon;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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

	public MapMultiPolygonRegion next()
		{
		MapMultiPolygonRegion old = (MapMultiPolygonRegion) delegate.next();
		MapMultiPolygon mapPolygon = old.getMapPolygon();
		List<LinearRing2D> newRings = new ArrayList<>();
		// -1 means no floor seen yet; while it stays negative, each converted point's floor ID
		// replaces it.
		long floorId = -1;
		for (LinearRing2D ring : mapPolygon.getPolygon().getRings())
			{
			List<Point2D> newPoints = new ArrayList<>();
			for (Point2D point : ring.getPoints())
				{
				FloorPoint temp = service.coordinateSystemManager.getFloorPoint(
						mapPolygon.getMapId(), point.getX(), point.getY(), 0);
				temp = FloorBasedModelService.normalizeCoordinates(service, temp);
				newPoints.add(new Point2D(temp.getX(), temp.getY()));
				// Once a floor is fixed, points on another floor are only reported, and only as a
				// warning when debug logging is on; they are still kept in the ring.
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
			// Ring order and point order within each ring are preserved.
			newRings.add(new LinearRing2D(newPoints));
			}
		// If no point gave a non-negative floor ID, for example an empty polygon, the original
		// region is returned unconverted.
		if (floorId >= 0)
			{
			return new MapMultiPolygonRegion(old.getContextId(), old.getAreaId(), new MapMultiPolygon(
					floorId, MultiPolygon2D.create(newRings)));
			}
		else
			return old;
		}

	public void remove()
		{
		delegate.remove();
		}
	}
