package com.sellenia.tracking;

import com.sellenia.geometry.util.AveragePoint2D;
import com.sellenia.math.util.Marker;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapPolygonRegion;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.Point;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * topology model that maps contexts to the centre points of their polygons
 */
public class ContextTopology implements TopologyModel {
	public static Logger LOG = Logger
			.getLogger("com.sellenia.positioning.model.topology.context");

	private HashMap contextPoints;

	private int iterations = 0;
	
	/**
	 * Assigned levels start here and go down by one per group, so they stay negative: three groups
	 * get -2, -3 and -4.
	 */
	private final long sentinelContext = -2L;
	
	// the last assigned topology level
	private long currentLevel;

	public ContextTopology() {
	}

	/**
	 * assigns a level to every connected group of points without levels
	 * and builds the context points
	 */
	@Override
	public void buildTopology(ParticleStore aData, ModelService aModel) {
		// Only points with null or empty levels are grouped; points that already hold levels keep
		// them.
		int poolCount = aData.getSize();

		// all points to be processed
		Marker allPoints = new Marker(poolCount);

		// clean set for marks
		Marker c1points = new Marker(poolCount);

		// mark all points that have no levels
		for (int index = 0; index < poolCount; index++) {
			Anchor point = aData.getPool(index);

			if (point.getPointGroups() == null || point.getPointGroups().length == 0) {
				allPoints.setMark(index);
			}
		}

		// Each pass takes one whole connected group out of allPoints, so the loop ends once every
		// unlevelled point has a level.
		long wave = sentinelContext;
		iterations = 0;

		// process all marked points
		while (allPoints.getMarkedCount() > 0) {
			// find a connected group C1 of marked points
			floodMarked(aData, allPoints, c1points);

			// assign the current level to all points in C1
			assignLevel(aData, c1points, wave);

			wave--;
			iterations++;
		}

		// Context points are rebuilt from the model on every call, even when no point needed a
		// level.
		buildContextPoints(aModel);
	}

	/**
	 * Each context maps to the plain mean of its polygon vertices, not the area centroid: a square
	 * (0,0),(2,0),(2,2),(0,2) gives (1,1). A later region with the same context id replaces an
	 * earlier one.
	 */
	private void buildContextPoints(ModelService aModel) {
		contextPoints = new HashMap();

		for (Iterator i = aModel.allMapPolygonRegions(); i.hasNext();) {
			MapPolygonRegion region = (MapPolygonRegion) i.next();
			long contextId = region.getContextId();
			long mapId = region.getMapPolygon().getMapId();

			// update average of the polygon
			Point[] p = region.getMapPolygon().getPolygon();
			AveragePoint2D avg = new AveragePoint2D();

			for (int i2 = 0; i2 < p.length; i2++) {
				avg.update(p[i2].getX(), p[i2].getY(), 1.0);
			}

			MapPoint contextPoint = new MapPoint(mapId, avg.getX(), avg.getY());

			// The key is boxed to Long, matching the boxed long keys used by the getters.
			contextPoints.put(contextId, contextPoint);
		}
	}

	/**
	 * find all points reachable from given node, selecting only points marked
	 * in aSelect
	 */
	private void floodMarked(ParticleStore aData, Marker aSelect, Marker aResult) {
		// aSelect must hold at least one mark, since the search starts from getMarked(0).
		aResult.clear();

		int start = aSelect.getMarked(0);

		// breadth first search
		LinkedList queue = new LinkedList();
		queue.add(Integer.valueOf(start));

		while (!queue.isEmpty()) {
			Integer entry = (Integer) queue.removeFirst();
			int pool = entry.intValue();

			// A point can be queued more than once; copies already moved to aResult are skipped
			// here.
			if (!aSelect.hasMark(pool)) {
				continue;
			}

			CellAxis [] neighbors = aData.getPool(pool).getSourceInfos();

			if (neighbors != null) {
				// add all marked neighbors to end of queue
				for (int i = 0; i < neighbors.length; i++) {
					// The neighbour's id serves as its pool index.
					int adj = neighbors[i].target.getId();

					if (aSelect.hasMark(adj)) {
						queue.addLast(adj);
					}
				}
			}

			// take out of subgraph
			aSelect.clearMark(entry);
			// Clearing from aSelect and marking in aResult comes after the neighbours are queued,
			// so the point itself is not queued again.
			aResult.setMark(entry);
		}
	}

	/**
	 * assign given level to all points in marked set
	 */
	private void assignLevel(ParticleStore aData, Marker aPoints, long aLevel) {
		currentLevel = aLevel;
		
		for (int i = 0; i < aPoints.getMarkedCount(); i++) {
			aData.getPool(aPoints.getMarked(i)).setSignalSourceIds(new long [] { aLevel });
		}
	}

	@Override
	public MapPoint getEnterPoint(long context, long aStartTime) {
		// An unknown context logs a warning and returns null; aStartTime is ignored.
		if (!contextPoints.containsKey(context)) {
			LOG
					.warn("enter point requested for non existing context, id:"
							+ context);
		}
		return (MapPoint) contextPoints.get(context);
	}

	@Override
	public MapPoint getExitPoint(long context, long aStartTime) {
		if (!contextPoints.containsKey(context)) {
			LOG
					.warn("exit point requested for non existing context, id:"
							+ context);
		}
		return (MapPoint) contextPoints.get(context);
	}

	@Override
	public MapPoint getPoint(long context) {
		if (!contextPoints.containsKey(context)) {
			LOG
					.warn("point requested for non existing context, id:"
							+ context);
		}
		return (MapPoint) contextPoints.get(context);
	}

}
