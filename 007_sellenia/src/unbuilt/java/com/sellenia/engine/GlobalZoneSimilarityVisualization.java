/*
 * Builds one cluster from the contexts on the current map that have at least one similar neighbour
 * on the same map. A context is on the current map when its map id equals the timestamp field.
 * currentSlotModel first counts the contexts on the current map to size its progress reporting. It
 * then tests each of them with hasSimilarNeighbor, and finally adds each selected context's region
 * area and anchor point to a single ClusterBuilder. hasSimilarNeighbor compares one context
 * against the other same-map contexts using the inherited index lists and the cluster cache, with
 * the posterior risk threshold from the RiskThresholdConfig.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.Context;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapPolygon;
import com.sellenia.modelservice.MapPolygonRegion;
import com.sellenia.visualization.Cluster;
import com.sellenia.visualization.NextGenerationSimilarityVisualization;
import com.sellenia.visualization.Range;

import java.awt.geom.Area;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;

public class GlobalZoneSimilarityVisualization extends AbstractClusterVisualization implements
        NextGenerationSimilarityVisualization {
    private RiskThresholdConfig context;

    private Range[] ranges3;

    public GlobalZoneSimilarityVisualization(RiskThresholdConfig context) {
        super("GlobalZoneSimilarity", context);
        this.context = context;
    }

    public void setRanges(Range[] ranges) {
        this.ranges3 = ranges;
    }

    /**
     * Delegates to currentSlotModel.
     */
    public Cluster[] calculateClusters() throws InterruptedException {
        return currentSlotModel();
    }

    public Cluster[] currentSlotModel() throws InterruptedException {
        // Without a slot matching algorithm there is nothing to compare, so an empty array is
        // returned and no progress is reported.
        if (slotMatchingAlgorithm == null) {
            return new Cluster[0];
        }
        // Fetched once and passed to every hasSimilarNeighbor call below.
        SlotMatchResult candidates = slotMatchingAlgorithm.getResult();

        Context[] array = new Context[contexts.size()];
        contexts.toArray(array);
        LinkedList slotContexts = new LinkedList();
        int total = 0;
        // First pass only counts the contexts on the current map; it gets each map id from the
        // context's region.
        for (Iterator i = contexts.iterator(); i.hasNext();) {
            Context context = (Context) i.next();
            long mapId = ((MapPolygonRegion) regionsByContext.get(context.getId())).getMapPolygon()
                    .getMapId();
            if (timestamp != mapId) {
                continue;
            }
            total++;
        }
        // Progress total is padded by 17.5% and truncated. For example, 40 contexts give
        // additional = (int) 7.0 = 7 and current = 47, so the loop below reports steps 1 to 40 of
        // 47.
        int additional = (int) (0.175 * total);
        int current = total + additional;
        int index = 0;
        for (Iterator i = contexts.iterator(); i.hasNext();) {

            // Thread.interrupted() also clears the flag. It is checked once per context, so
            // cancelling takes effect before the next context is tested.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            Context context = (Context) i.next();
            // In this pass the map id comes from essMapIdLookup rather than from the context's
            // region.
            long mapId = essMapIdLookup.getMapId(context.getId());

            if (timestamp != mapId) {
                continue;
            }
            if (hasSimilarNeighbor(context.getId(),candidates)) {
                slotContexts.add(context);
            }
            // Counts every context on the current map, whether or not it was selected, so progress
            // matches the first pass.
            ++index;
            progressHelper.update(current, index);
        }
        // One builder collects every selected context, so the result holds a single cluster.
        // Returning ClusterBuilder[] as Cluster[] relies on ClusterBuilder being a Cluster type.
        ClusterBuilder[] builders = new ClusterBuilder[1];
        builders[0] = new ClusterBuilder();
        
        int finalIndex = 0;
        for (Iterator i = slotContexts.iterator(); i.hasNext();) {
            Context context = (Context) i.next();
            MapPolygonRegion region = (MapPolygonRegion) regionsByContext.get(context.getId());
            long mapId = region.getMapPolygon().getMapId();
            MapPolygon polygon = region.getMapPolygon();
            // The cluster point is the polygon's first vertex at that map's id; a polygon with no
            // vertices would throw ArrayIndexOutOfBoundsException here.
            MapPoint mapPoint = new MapPoint(mapId, polygon.getPolygon()[0].getX(),
                    polygon.getPolygon()[0].getY());
            // The area comes from the shared area cache, keyed by the region and the current
            // timestamp.
            Area area = awtAreaCache.getRegionArea(region, timestamp);
            builders[0].add(area, mapPoint);
        }
        progressHelper.update(current,finalIndex + additional);
        return builders;
    }

    /**
     * Returns true as soon as one other context on the same map is found similar. It returns false
     * when this context has no index list or when no candidate passes the filters.
     */
    public boolean hasSimilarNeighbor(long contextId, SlotMatchResult slotResults) {
        Context currentContext = (Context) contextsById.get(contextId);
        long currentMapId = ((MapPolygonRegion) regionsByContext.get(currentContext.getId()))
                .getMapPolygon().getMapId();
        TreeSet matches = (TreeSet) contextCache.get(currentContext.getId());
        Context ownContext = currentContext;
        if (ownContext == null) {
            return false;
        }
        // A context without its own index list has nothing to compare, so it is never similar.
        LinkedList ownIdx = (LinkedList) indicesByLocation.get(currentContext.getId());
        if (ownIdx == null) {
            return false;
        }
        boolean similar = false;
        for (Iterator con = contexts.iterator(); con.hasNext();) {
            Context context = (Context) con.next();
            MapPolygonRegion region = (MapPolygonRegion) regionsByContext.get(Long.valueOf(context
                    .getId()));
            long comparedTo = region.getMapPolygon().getMapId();
            // Only contexts on the same map as the tested one are candidates.
            if (currentMapId != comparedTo) {
                continue;
            }
            // Skips the tested context itself.
            if (context.getId() == ((Context) contextsById.get(Long.valueOf(contextId))).getId()) {
                continue;
            }
            // Candidates whose total is below 2 are skipped.
            Double minimumScore = (Double) totalsByContext.get(context.getId());
            if (minimumScore.doubleValue() < 2) {
                continue;
            }
            LinkedList iIdx = (LinkedList) indicesByLocation.get(context.getId());
            if (iIdx == null) {
                continue;
            }
            // The count passed on is the tested context's own count, not the candidate's.
            Double contextCount = (Double) contextCounts.get(currentContext.getId());
            // The result is overwritten on each comparison until one succeeds; the break keeps the
            // first true.
            similar = clusterCache
                    .isSimilar(ownIdx, iIdx, activeQuantities2, slotResults, this.context.getPosteriorRiskThreshold(),
                    		contextCount.doubleValue());
            if (similar) {
                break;
            }
        }
        return similar;
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    public void applyModules(Map modules) {
        super.applyModules(modules);
    }

    protected void computeAreas(long mapId, SignalValues signalValues) {
    }
}
