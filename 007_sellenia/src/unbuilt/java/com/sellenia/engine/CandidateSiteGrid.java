/*
 * Builds candidate site points for each floor by sampling a regular grid over the floor's map and
 * keeping the points that fall inside site polygons. load fills three collections: floor maps
 * keyed by floor id, the ids of contexts whose name starts with "PLANCS", and, for regions in
 * those contexts, polygons grouped by the region's map id. collectSites then walks each floor key,
 * has generateCandidatePoints sample the map every 10 units, and hands each floor's list to the
 * listener. load must run before collectSites, because until then all three collections are null.
 */
package com.sellenia.engine;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.modelservice.Context;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapPolygonRegion;
import com.sellenia.modelservice.ModelService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Generate a virtual grid based on the floor plan map for use in
 * site selection.
 */
public class CandidateSiteGrid implements ModelAwareComponent {

	/**
	 * Floor id, stored as a Long, to the Map of that floor; its keys drive collectSites.
	 */
	private Hashtable floorMaps;

	private HashSet planContextIds;

	/**
	 * Map id, as a Long, to a HashSet of geometry Polygons built from the matching regions.
	 */
	private HashMap sitePolygons;

	private static Logger LOG = Logger.getLogger("com.sellenia.planning.environment");

	/**
	 * The marker argument is not kept.
	 */
	public CandidateSiteGrid(EmptyMarker marker) {}

	/**
	 * With no polygons at all, the listener is never called; otherwise it is called once per
	 * floor, even when that floor's list is empty.
	 */
	public void collectSites(AreaListener listener) {
		if ( sitePolygons.isEmpty() ) {
			if ( LOG.isDebugEnabled() ) LOG.debug("No candidate sites");
			return;
		}
		for (Iterator iter = floorMaps.keySet().iterator(); iter.hasNext();) {
			final long planId = ((Long) iter.next()).longValue();
			List candidates = generateCandidatePoints(planId);
			listener.onAreasAdded(planId, candidates);
		}
	}

	private List generateCandidatePoints(long planId) {
		// Returns the shared immutable empty list when nothing is registered under this id, so
		// callers must not add to it.
		HashSet polygons = (HashSet) sitePolygons.get(new Long(planId));
		if ( polygons == null || polygons.isEmpty() ) {
			if ( LOG.isDebugEnabled() ) LOG.debug("No candidate sites");
			return Collections.EMPTY_LIST;
		}
		// frameRate is the grid spacing in map units; for a 25 by 20 map, x takes 0, 10 and 20 on
		// rows y = 0, 10 and 20, giving 9 tests.
		double x, y, frameRate = 10.0;
		final ArrayList result = new ArrayList();
		Map map = (Map) floorMaps.get(new Long(planId));
		if ( map == null ) {
			return Collections.EMPTY_LIST;
		}
		// Both bounds are inclusive, so a width of exactly 20 still samples x = 20.
		for (x = 0.0D, y = 0.0D; y <= map.getHeight(); y += frameRate) {
			while (x <= map.getWidth()) {
				if ( isInsidePolygons(planId, x, y) ) {
					result.add(new MapPoint(planId, x, y));
				}
				x += frameRate;
			}
			// x is reset here because the for header sets it only once, before the first row.
			x = 0.0D;
		}
		return result;
	}

	/**
	 * Stops at the first polygon containing the point; it relies on the caller having found a
	 * non-null set for planId.
	 */
	private boolean isInsidePolygons(long planId, double x, double y) {
		for (Iterator iter = ((HashSet) sitePolygons.get(new Long(planId))).iterator(); iter.hasNext();) {
			if ( ((Polygon) iter.next()).includes(new Point(x, y)) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing; the factory service is not kept.
	 */
	public void attachService(ObjectFactoryService objectFactoryService) {}

	/**
	 * Every call rebuilds all three collections from scratch, dropping whatever an earlier load
	 * produced.
	 */
	public void load(PlanningContext context, ModelService data) {
		floorMaps = new Hashtable();
		final TerminalPlanningModel model = context.getPlanningModel();
		for (Iterator iter = model.getMapIds().iterator(); iter.hasNext();) {
			final List floors = model
					.getFloorsByMap(((Long) iter.next()).longValue());
			for (Iterator fit = floors.iterator(); fit.hasNext();) {
				Floor f = (Floor) fit.next();
				final long floorId = f.getFloorId();
				Map map = ((TerminalPlanningModel) model)
						.getMapForFloor(floorId);
				floorMaps.put(f.getFloorId(), map);
			}
		}
		planContextIds = new HashSet();
		for (Iterator iter = data.allContexts(); iter.hasNext();) {
			final Context contexts = (Context) iter.next();
			// Only contexts named with this prefix count as site-planning contexts.
			if ( contexts.getName().startsWith("PLANCS") ) {
				planContextIds.add(contexts.getId());
			}
		}
		sitePolygons = new HashMap();
		for (Iterator iter = data.allMapPolygonRegions(); iter.hasNext();) {
			MapPolygonRegion region = (MapPolygonRegion) iter.next();
			if ( planContextIds.contains(region.getContextId()) ) {
				HashSet polygonRegions = (HashSet) sitePolygons
						.get(new Long(region.getMapPolygon().getMapId()));
				// The set for a map id is created the first time a region for it is seen.
				if ( polygonRegions == null ) {
					polygonRegions = new HashSet();
					sitePolygons.put(new Long(region.getMapPolygon().getMapId()),
							polygonRegions);
				}
				// Model-service points are copied into geometry points so that Polygon.includes
				// can test them.
				final com.sellenia.modelservice.Point[] points = region
						.getMapPolygon().getPolygon();
				List polygonPoints = new LinkedList();
				for (int i = 0; i < points.length; i++) {
					polygonPoints.add(new Point(points[i].getX(), points[i].getY()));
				}
				polygonRegions.add(new Polygon(polygonPoints));
			}
		}
	}

}
