/*
 * Builds the cluster of contexts similar to one selected context. With a context id in the
 * request, every other context on the same map with a total of at least 2 is scored by the
 * ProximityScorer. Contexts whose ratio exceeds the posterior risk threshold from the settings
 * join the cluster. buildClusters turns the kept context ids into areas and points and returns the
 * collection's worst case cluster. No per-point values are computed.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.Context;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapPolygon;
import com.sellenia.modelservice.MapPolygonRegion;
import com.sellenia.modelservice.Point;
import com.sellenia.visualization.Cluster;
import com.sellenia.visualization.NextGenerationSimilarityVisualization;

import java.awt.geom.Area;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Spatial similarity topology visualization that clusters contexts similar to
 * a selected context.
 */
public class SpatialSimilarityVisualization extends AbstractClusterVisualization implements NextGenerationSimilarityVisualization {

	/**
	 * Calibration settings.
	 */
	private RiskConfiguration settings;

	/**
	 * Scale factor.
	 */
	private double scale = 1.0d;

	/**
	 * Read once from GlobalFlags at construction; later changes to the flag are not seen here.
	 */
	private boolean verbose = GlobalFlags.verbose;

	public SpatialSimilarityVisualization(RiskConfiguration cf) {
		super("SpatialSimilarityTopologyVisualizer", cf);
		settings = cf;
		// The scorer is made once per instance, from trainVectorCache as it stands at construction
		// time.
		clusterCache = createProximityScorer();
	}

	private ProximityScorer createProximityScorer() {
		return new ProximityScorer(trainVectorCache, 0.5d, false);
	}

	public void resetPolygons() {

	}

	@Override
	public void applyModules(Map mgr) {
		super.applyModules(mgr);
	}

	/**
	 * No request gives an empty array, and a context id takes priority over a polygon. A
	 * polygon-only request runs resetPolygons and reaches the final return of null, so callers
	 * must handle null.
	 */
	@Override
	public Cluster[] calculateClusters() throws InterruptedException {
		if (request == null) {
			return new Cluster[0];
		} else {
			if (request.contextID == null && request.polygon == null) {
				return emptyClusters();
			} else if (request.contextID != null) {
				return clustersForContext(request.contextID.longValue());
			} else {
				if (request.polygon == null) {

				} else {
					resetPolygons();
				}
			}
		}
		return null;
	}

	/**
	 * Each map entry becomes one cluster number, counting up in iteration order from 0. Every
	 * context adds its region's area and the first vertex of its polygon as the point; a context
	 * with an empty polygon adds nothing. Only the collection's worst case cluster is returned, in
	 * a one-element array.
	 */
	public Cluster[] buildClusters(HashMap sortedClusters) {
		ClusterCollection newClusters = new ClusterCollection(sortedClusters
				.size());
		java.util.Map.Entry entry = null;
		int id = 0;

		Iterator i = sortedClusters.entrySet().iterator();
		while (i.hasNext()) {
			entry = (java.util.Map.Entry) i.next();

			LinkedList locations = (LinkedList) entry.getValue();

			Iterator j = locations.iterator();
			while (j.hasNext()) {
				long contextID = ((Long) j.next()).longValue();
				// Every listed context id needs an entry in regionsByContext.
				MapPolygonRegion r = (MapPolygonRegion) regionsByContext
						.get(contextID);
				MapPolygon mp = r.getMapPolygon();
				long mapID = mp.getMapId();
				Point[] polygon = mp.getPolygon();
				if (polygon.length == 0) {
					continue;
				}

				MapPoint p = new MapPoint(mapID, polygon[0].getX(), polygon[0]
						.getY());
				// The area comes from the cache, keyed by the region and the current timestamp.
				Area a = awtAreaCache.getArea(r, timestamp);

				newClusters.addPoint(a, id, p);
			}
			id++;
		}

		ClusterAreaSet c = newClusters.getWorstCase();

		return new Cluster[] { c };
	}

	public Cluster[] emptyClusters() {
		return new Cluster[0];
	}

	/**
	 * Two passes over the contexts. The first only counts candidates so the progress helper knows
	 * the total; the second scores the same candidates. The selected context always heads the
	 * cluster.
	 */
	public Cluster[] clustersForContext(long contextId) throws InterruptedException {

		// Without a matching algorithm nothing can be scored, so an empty array is returned.
		if (slotMatchingAlgorithm == null) {
			return new Cluster[0];
		}
		MatchingAlgorithm spm = slotMatchingAlgorithm.getAlgorithm();

		Context[] locations = new Context[contexts.size()];
		contexts.toArray(locations);

		HashMap clusters = new HashMap(); // HashMap{Integer ->
		// LinkedList<Long>}
		LinkedList cluster = new LinkedList();
		int id = 0;

		// An unknown context id gives an empty array, not null.
		Context q = (Context) contextsById.get(contextId);
		if (q == null) {
			return new Cluster[0];
		}

		MapPolygonRegion r = (MapPolygonRegion) regionsByContext.get(q.getId());
		MapPolygon p = r.getMapPolygon();
		long mapID = p.getMapId();

		int total = 0;
		for (Context l : (LinkedList<Context>) contexts) {
			if (l.getId() == q.getId()) {
				continue;
			}
			r = (MapPolygonRegion) regionsByContext.get(l.getId());
			p = r.getMapPolygon();
			long mapID2 = p.getMapId();

			if (mapID != mapID2) {
				continue;
			}

			double score = ((Double) totalsByContext.get(l.getId()))
					.doubleValue();
			// Totals below 2 are skipped: 1.5 is skipped and 2.0 is scored; each candidate needs a
			// Double in totalsByContext.
			if (score < 2) {
				continue;
			}

			total++;
		}

		int count = 0;
		cluster.add(new Long(q.getId()));

		for (Context l : (LinkedList<Context>) contexts) {
			if (l.getId() == q.getId()) {
				continue;
			}
			r = (MapPolygonRegion) regionsByContext.get(l.getId());
			p = r.getMapPolygon();
			long mapID2 = p.getMapId();

			if (mapID != mapID2) {
				continue;
			}

			double score = ((Double) totalsByContext.get(l.getId()))
					.doubleValue();
			if (score < 2) {
				continue;
			}

			// The ratio comes from both contexts' index lists, the active quantities and the
			// slot's matching algorithm. Only a ratio strictly above the threshold joins: with a
			// threshold of 0.3, a ratio of exactly 0.3 stays out.
			double pr = clusterCache.computeRatio(
					(LinkedList) indicesByLocation.get(new Long(q.getId())),
					(LinkedList) indicesByLocation.get(new Long(l.getId())),
					activeQuantities2, spm);

			double riskThreshold = settings.getPosteriorRiskThreshold();

			if (pr > riskThreshold) {
				cluster.add(new Long(l.getId()));
			}

			progressHelper.update(total, ++count);
		}
		// A copy is stored before cluster is cleared, so the stored list keeps its ids.
		LinkedList newCluster = new LinkedList();
		newCluster.addAll(cluster);
		clusters.put(new Integer(id), newCluster);
		cluster.clear();
		id++;

		return buildClusters(clusters);
	}

	/**
	 * Areas are not computed by this visualization.
	 */
	@Override
	protected void computeAreas(long p0, SignalValues values) {
	}

}
