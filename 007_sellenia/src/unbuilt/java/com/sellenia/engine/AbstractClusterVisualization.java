/*
 * Base for cluster-based visualizations. applyModules takes the matching algorithm, quantity
 * service, topology, smoothed scan-count and quantity data models and the positioning model from a
 * ready positioning system. updateContexts then rebuilds lookup tables that map each context id to
 * its context, polygon region, topology object indices, quantity marker, summed scan count and
 * training vector count. Subclasses supply calculateClusters, and zoneAreasBetween turns the
 * clusters into map areas, while the other area queries return one empty list. invalidateCache
 * drops the module references and clears the tables, so applyModules must run again before
 * clusters are computed.
 */
package com.sellenia.engine;

import com.sellenia.math.util.Marker;
import com.sellenia.modelservice.Context;
import com.sellenia.modelservice.MapPolygonRegion;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.positioning.system.PositioningSystem;
import com.sellenia.visualization.ActiveQuantitiesListener;
import com.sellenia.visualization.Cluster;
import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.MapArea;

import java.awt.geom.Area;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractClusterVisualization extends
		AbstractDataVisualization {
	protected SlotMatchingAlgorithm slotMatchingAlgorithm;
	protected SlotScanCountModel scanCountModel;
	protected DiscreteTopology discreteTopology;
	protected TrainVectorCache trainVectorCache;
	protected QuantityService quantityService2;
	protected ProximityScorer clusterCache;
	protected SlotQuantityDataModel quantityDataModel;
	protected HashMap contextCache = new HashMap();
	/**
	 * Start time of the latest zoneAreasBetween call; stays -1 until the first call.
	 */
	protected long timestamp = -1;
	/**
	 * Training vector count per context id, filled at the end of updateContexts.
	 */
	protected HashMap contextCounts = new HashMap();

	@Override
	public GeneralRangeListener getRangeListener() {
		return this.rangeListener;
	}

	protected MapGeometryCache awtAreaCache;
	protected QuantityIDSet activeQuantities2;
	protected MapResolver essMapIdLookup;

	/**
	 * Static, so one list is shared by every instance; anything added to it would show up in all
	 * of them.
	 */
	protected static final LinkedList emptyList = new LinkedList();
	protected static final List[] emptyListArray = new LinkedList[] { emptyList };

	protected int sequence = 0;

	protected LinkedList contexts = new LinkedList();
	protected HashMap contextsById = new HashMap();

	/**
	 * Polygon region per context id.
	 */
	HashMap regionsByContext = new HashMap();
	/**
	 * Topology object indices per context id.
	 */
	HashMap indicesByLocation = new HashMap();
	/**
	 * Quantity marker per context id, sized by the count of location-dependent quantities.
	 */
	HashMap markersByLocation = new HashMap();
	/**
	 * Summed scan count per context.
	 */
	HashMap totalsByContext = new HashMap();

	/**
	 * Range listener returned by getRangeListener, bound to this visualization.
	 */
	private PlanningDataBase rangeListener = new SimilarityRangeListener(
			this);

	@Override
	public void nullify() {
		super.nullify();
		this.scanCountModel = null;
		quantityDataModel = null;
	}

	/**
	 * Clears module references and lookup tables; scanCountModel and quantityDataModel are cleared
	 * only by nullify.
	 */
	@Override
	public void invalidateCache() {
		super.invalidateCache();
		slotMatchingAlgorithm = null;
		this.discreteTopology = null;
		this.trainVectorCache = null;
		this.quantityService2 = null;
		clusterCache = null;
		contextCache.clear();
		regionsByContext.clear();
		contextsById.clear();
		indicesByLocation.clear();
		markersByLocation.clear();
		totalsByContext.clear();
		contextCounts.clear();

	}

	public AbstractClusterVisualization(String name, ConfigurableBase conf) {
		super(name, conf, false);
	}

	/**
	 * Rebuilds every per-context table from the given context data. It relies on the modules set
	 * by applyModules, using clusterCache, discreteTopology, quantityDataModel, scanCountModel and
	 * trainVectorCache directly.
	 */
	protected void updateContexts(ContextData contexts) {
		// Rebinds the scorer to the current modules before the tables are rebuilt.
		clusterCache.initialize(this.slotMatchingAlgorithm,
				this.quantityService2, discreteTopology);

		this.contexts.clear();
		contextsById.clear();

		markersByLocation.clear();
		contextCache.clear();

		// Contexts are kept both in order and by id.
		for (Iterator i = contexts.getContexts(); i.hasNext();) {
			Context c = (Context) i.next();
			this.contexts.add(c);
			this.contextsById.put(c.getId(), c);
		}

		regionsByContext.clear();

		// Regions are keyed by their own context id, so when two regions share a context id only
		// the last one is kept.
		for (Iterator i = contexts.getRegions().values().iterator(); i
				.hasNext();) {
			MapPolygonRegion realRegion = (MapPolygonRegion) i
					.next();
			regionsByContext.put(realRegion.getContextId(), realRegion);
		}

		// topology indices and quantity markers per context id
		indicesByLocation.clear();
		// Walks every topology object; one object may belong to several contexts.
		for (int i = 0; i < discreteTopology.getObjectCount(); i++) {
			MapObjectRef ptr = discreteTopology.getObject(i);
			QuantityCalculator sampling = quantityDataModel
					.getCalculator(ptr.getSlot());
			long[] cenIds = ptr.getContextIds();
			for (int j = 0; j < cenIds.length; j++) {
				// Negative context ids are skipped.
				if (cenIds[j] >= 0) {
					LinkedList indices = (LinkedList) indicesByLocation
							.get(Long.valueOf(cenIds[j]));
					if (indices == null) {
						indices = new LinkedList();
						indicesByLocation.put(Long.valueOf(cenIds[j]), indices);
					}
					// Stores the object's topology position, so the same index can appear under
					// several contexts.
					indices.add(Integer.valueOf(i));
					Marker marker = (Marker) markersByLocation
							.get(Long.valueOf(cenIds[j]));
					if (marker == null) {
						marker = new Marker(
								quantityService2.getLocationDependentQuantityCount());
						markersByLocation.put(Long.valueOf(cenIds[j]), marker);
					}
					// Walks this object's quantity calculator with a visitor bound to the
					// context's marker, so one marker is shared by all objects of that context.
					sampling.accept(new MarkingVisitor(this, marker));
				}
			}
		}

		// Every context starts at zero, so a context without topology objects still has a total.
		totalsByContext.clear();
		for (Iterator i = this.contexts.iterator(); i.hasNext();) {
			Context c = (Context) i.next();
			this.totalsByContext.put(c.getId(), Double.valueOf(0));
		}
		// Example: a context holding object indices 3 and 7, with scan counts 2 and 5, gets a
		// total of 7.
		for (Iterator i = this.indicesByLocation.entrySet().iterator(); i
				.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			double ttl = 0;
			for (Iterator i2 = ((LinkedList) e.getValue()).iterator(); i2
					.hasNext();) {
				int index = ((Integer) i2.next()).intValue();
				ttl += scanCountModel.getScanCount(index);
			}
			totalsByContext.put(e.getKey(), Double.valueOf(ttl));
		}

		// number of training vectors per context
		for (Iterator i = this.contexts.iterator(); i.hasNext();) {
			Context c = (Context) i.next();
			double ttl = 0;
			LinkedList l = (LinkedList) indicesByLocation.get(c.getId());
			// A context with no topology objects gets no vector count entry.
			if (l == null)
				continue;

			for (Iterator i2 = l.iterator(); i2.hasNext();) {
				Integer idx = (Integer) i2.next();
				int index = idx.intValue();
				// Counts vectors by walking the iterator; objects with 4 and 2 vectors give the
				// context 6.
				Iterator pdf = trainVectorCache.getVectors(index);
				while (pdf.hasNext()) {
					pdf.next();
					ttl++;
				}
			}
			contextCounts.put(c.getId(), Double.valueOf(ttl));
		}
	}

	@Override
	public void applyModules(Map modules) {

		PositioningSystem posSystem = (PositioningSystem) modules
				.get("positioningSystem");
		// Nothing is taken until the positioning system exists and reports ready, so earlier
		// module references stay in place.
		if (posSystem == null || !posSystem.isReady()) {
			return;
		}

		slotMatchingAlgorithm = (SlotMatchingAlgorithm) posSystem
				.getModule("SlotMatchingAlgorithm");
		quantityService2 = (QuantityService) posSystem
				.getModule("QuantityService");
		discreteTopology = (DiscreteTopology) posSystem.getModule("DiscreteTopology");
		this.scanCountModel = (SlotScanCountModel) posSystem
				.getModule("SlotScanCountModel/Smoothed");
		quantityDataModel = (SlotQuantityDataModel) posSystem
				.getModule("SlotQuantityDataModel/Smoothed");
		ModelContext posModel = (ModelContext) posSystem
				.getModule("PositioningModel");
		// The training vector cache comes from the modules map, not from the positioning system.
		trainVectorCache = (TrainVectorCache) modules.get("trainVectorCache");

		// Must follow the trainVectorCache lookup, because the scorer is built on it or rebound to
		// it.
		clusterCache = getOrCreateCache();
		this.awtAreaCache = (MapGeometryCache) modules.get("awtAreaCache");
		this.essMapIdLookup = (MapResolver) modules.get("EssMapIdLookUpTable");

		updateContexts(posModel.getContextData());
	}

	/**
	 * Creates a new scorer with 0.5 and false when none exists; otherwise keeps the existing one
	 * and points it at the current training vector cache.
	 */
	private ProximityScorer getOrCreateCache() {
		if (clusterCache == null)
			return new ProximityScorer(this.trainVectorCache, 0.5, false);

		clusterCache.setSampleIndex(trainVectorCache);
		return clusterCache;
	}

	public abstract Cluster[] calculateClusters() throws InterruptedException;

	/**
	 * Records start as timestamp before calculateClusters, so subclasses can read it. Each map id
	 * of each cluster becomes one MapArea stamped with start, and all of them go into one list
	 * wrapped in a one-element array.
	 */
	@Override
	public List[] zoneAreasBetween(long start, long end)
			throws InterruptedException {
		this.timestamp = start;

		Cluster[] clusters = calculateClusters();
		LinkedList allAreas = new LinkedList();
		for (int i = 0; i < clusters.length; i++) {
			for (Iterator i2 = clusters[i].getMapIDs(); i2.hasNext();) {
				long mapId = ((Long) i2.next()).longValue();
				Area area = clusters[i].getAreas(mapId);
				allAreas.add(new MapArea(start, area));
			}
		}

		LinkedList[] resultArray = new LinkedList[1];
		resultArray[0] = allAreas;
		return resultArray;
	}

	/**
	 * Returns the shared one-element array that holds the empty list.
	 */
	@Override
	public List[] areasBetween(long start, long end)
			throws InterruptedException {
		return emptyListArray;
	}

	@Override
	public List[] smoothedAreasBetween(long start, long end,
			double smoothThresh) throws InterruptedException {
		return emptyListArray;
	}

	@Override
	public List[] getAreas(long start) throws InterruptedException {
		return emptyListArray;
	}

	@Override
	public ActiveQuantitiesListener getActiveQuantitiesListener() {
		return this;
	}

	@Override
	public void activeQuantitiesUpdated(QuantityIDSet ids) {
		this.activeQuantities2 = ids;
	}

}
