/*
 * Turns map objects and polygon regions into java.awt.geom.Area shapes and bounding boxes for a
 * requested map id, and memoizes each result in nested maps keyed first by object key or region
 * context id, then by map id. setup must run before use, since it supplies the model context and
 * resolver that resolveId reads on a cache miss. When a transformer is set, points are converted
 * into the target map's coordinates, and getArea refuses objects whose resolved map differs from
 * the one requested. Without a transformer, polygons are passed on as given.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapPolygonRegion;
import com.sellenia.modelservice.Point;

import java.awt.Polygon;
import java.awt.geom.Area;
import java.util.HashMap;

/**
 * Caches, per object key, the resolved map id and the Area and bounding box per target map. The
 * caches are emptied by reset() and by setup().
 */
public class MapGeometryCache
{
	/**
	 * Object key to a map of map id to Area. A null Area may be stored, and it is recomputed on
	 * the next lookup.
	 */
	HashMap areaCache = new HashMap();

	private CoordinateSystemManagerRef mapService = null;
	
	ModelContext modelContext;
	
	private MapResolver mapper;
	
	/**
	 * Object key to Long map id. The -1 result is never stored, so objects with neither reference
	 * are looked up again on every call.
	 */
	private HashMap identifierCache = new HashMap();
	
	HashMap regionAreaCache = new HashMap();
	
	HashMap boundsCache = new HashMap();
	
	public void setup(CoordinateSystemManagerRef mapService, MapResolver mapper, ModelContext modelContext)
	{
		// reset runs first and also nulls the transformer, which is then replaced by the new one.
		reset();
		this.mapService = mapService;
		this.mapper = mapper;
		this.modelContext = modelContext;
	}
	
	public CoordinateSystemManagerRef getTransformer() 
	{
		return mapService;
	}
	
	// Returns the map id of the object's region or point, or -1 if it has neither.
	public long resolveId(MapObjectRef p)
	{
		Long l = (Long)identifierCache.get(p.getKey());
		if (l != null) {
			return l.longValue();
		}
		
		RegionRef reg = p.getRegionRef();
		if (reg != null) {
			RegionRecord rec = modelContext.getRegion(reg.id);
			// A region reference takes precedence over a point reference when both exist.
			long id = mapper.getRegionMapId(rec.getMapKey());
			identifierCache.put(p.getKey(), Long.valueOf(id));
			return id;
		} else {
			PointRef pr = p.getPointRef();
			
			if (pr == null) {
				return -1;
			}
			PointRecord rec = modelContext.getPoint(pr.id);
			long id = mapper.getPointMapId(rec.getMapKey());
			identifierCache.put(p.getKey(), Long.valueOf(id));
			return id;
		}
	}
	
	public Area getRegionArea(MapPolygonRegion region, long mapId)
	{
		if (region == null) {
			return null;
		}
		// Keyed by the region's context id, so one region gets a separate Area for each requested
		// map id.
		HashMap m = (HashMap)this.regionAreaCache.get(region.getContextId());
		if (m != null) {
			Area a = (Area)m.get(mapId);
			if (a == null) {
				a = createRegionArea(region, mapId);
				m.put(mapId, a);
			}
			return a;
		} else {
			m = new HashMap();
			regionAreaCache.put(region.getContextId(), m);
			
			Area a = createRegionArea(region, mapId);
			m.put(mapId, a);
			return a;
		}
	}
	
	public Area getArea(MapObjectRef p, long mapId)
	{
		// The map check runs only with a transformer. Without one, any object gets an area for any
		// map id.
		if (mapService != null) {
			long id = resolveId(p);
			if (id < 0) {
				return null;
			}
			// For example, an object that resolves to map 7 but is requested for map 3 yields
			// null, and nothing is cached.
			if (id != mapId) {
				return null;
			}
		}
		HashMap m = (HashMap)this.areaCache.get(p.getKey());
		if (m != null) {
			Area a = (Area)m.get(mapId);
			if (a == null) {
				a = createArea(p, mapId);
				m.put(mapId, a);
			}
			return a;
		} else {
			m = new HashMap();
			areaCache.put(p.getKey(), m);
			
			Area a = createArea(p, mapId);
			m.put(mapId, a);
			return a;
		}
	}
	
	// Bounding box of the object's polygon, transformed to the given map when a transformer is set.
	public BoundsAccumulator getBounds(MapObjectRef p, long mapId)
	{
		// Keyed by object, then by map id.
		HashMap m = (HashMap)boundsCache.get(p.getKey());
		if (m == null) {
			m = new HashMap();
			boundsCache.put(p.getKey(), m);
		}
		BoundsAccumulator a = (BoundsAccumulator)m.get(mapId);
		if (a != null) {
			return a;
		}
		
		Point[] poly = p.getPolygon();
		
		a = new BoundsAccumulator(this);
		
		// An empty polygon skips initialize and is cached with the accumulator as constructed.
		if (poly.length >= 1) {
			a.initialize();
		}
		
		for (int j = 0; j < poly.length; j++) {
			MapPoint pt = p.getMapPoint();
			if (mapService != null) {
				// Points the transformer cannot map return null and are skipped, so the box covers
				// only the points that were transformed.
				MapPoint targetPt = mapService.transform(mapId, pt.getMapId(), (float)poly[j].getX(), (float)poly[j].getY(), 0.0);
				if (targetPt != null) {
					a.setMinX(Math.min(a.getMinX(), targetPt.getX()));
					a.setMinY(Math.min(a.getMinY(), targetPt.getY()));
					a.setMaxX(Math.max(a.getMaxX(), targetPt.getX()));
					a.setMaxY(Math.max(a.getMaxY(), targetPt.getY()));
				}
			} else {
				a.setMinX(Math.min(a.getMinX(), poly[j].getX()));
				a.setMinY(Math.min(a.getMinY(), poly[j].getY()));
				a.setMaxX(Math.max(a.getMaxX(), poly[j].getX()));
				a.setMaxY(Math.max(a.getMaxY(), poly[j].getY()));
			}
		}
		
		m.put(mapId, a);
		return a;
	}
	
	private Area createArea(MapObjectRef p, long mapId)
	{
		Point[] poly = p.getPolygon();
		if (poly == null) {
			return null;
		}
		
		if (mapService == null) {
			// Without a transformer, the raw points are handed to GeometryUtil.toArea.
			return GeometryUtil.toArea(poly);
		} else {
			Polygon areaPoly = new Polygon();
			
			for (int j = 0; j < poly.length; j++) {
				MapPoint pt = p.getMapPoint();
				MapPoint targetPt = mapService.transform(mapId, pt.getMapId(), (float)poly[j].getX(), (float)poly[j].getY(), 0.0);
				if (targetPt != null) {
					// The int cast truncates toward zero, for example 12.9 becomes 12 and -0.5
					// becomes 0.
					areaPoly.addPoint((int)targetPt.getX(), (int)targetPt.getY());
				}
			}
			
			return new Area(areaPoly);
		}
	}
	
	private Area createRegionArea(MapPolygonRegion region, long mapId)
	{
		Point[] poly = region.getMapPolygon().getPolygon();
		if (poly == null) {
			return null;
		}
		
		if (mapService == null) {
			return GeometryUtil.toArea(poly);
		} else {
			Polygon areaPoly = new Polygon();
			
			for (int j = 0; j < poly.length; j++) {
				// The source map is taken from the region polygon's own map id, not from an
				// object's map point.
				MapPoint targetPt = mapService.transform(mapId, region.getMapPolygon().getMapId(), (float)poly[j].getX(), (float)poly[j].getY(), 0.0);
				if (targetPt != null) {
					areaPoly.addPoint((int)targetPt.getX(), (int)targetPt.getY());
				}
			}
			return new Area(areaPoly);
		}
	}
	
	public void reset()
	{
		areaCache.clear();
		// With the transformer cleared, getArea skips the map-id check until setup supplies a new
		// one.
		this.mapService = null;
		identifierCache.clear();
		boundsCache.clear();
		regionAreaCache.clear();
		boundsCache.clear();
	}
	
}
