/*
 * Builds coverage areas per value range for one floor through a SmoothOverviewVisualizer kept per
 * map id. setParameters must run first: it reads the area cache and map id table from a parameter
 * map and creates a visualizer for each of the owner's overlay entries. calculate fills one Area
 * per range through the floor's visualizer and wraps each as a single MapArea. setThreshold stores
 * a new margin and re-initialises every existing visualizer.
 */
package com.sellenia.engine;

import com.sellenia.visualization.MapArea;
import com.sellenia.visualization.Range;

import java.awt.geom.Area;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class PolygonCoverageMapper implements OverlapCalculator {
    double margin;

    private HashMap areaMaps;

    MapGeometryCache areaCache;

    protected MapIdTable mapIdTable;

    final TopologyOverviewView owner;

    private int findRangeIndex(Range[] availableRanges, double targetBound) {
        int rangeIndex = -1;
        for (int i = 0; i < availableRanges.length; i++) {
            if (availableRanges[i].getLowerBound() <= targetBound && targetBound <= availableRanges[i].getUpperBound()) {
                rangeIndex = i;
            }
        }
        return rangeIndex;
    }

    private double rangeMidpoint(Range[] ranges, int rangeIndex) {
        if (rangeIndex < 0 || ranges.length <= rangeIndex) {
            return Double.NaN;
        }
        if (Double.isInfinite(ranges[rangeIndex].getLowerBound())) {
            if (Double.isInfinite(ranges[rangeIndex].getUpperBound())) {
                return Double.NaN;
            }
            return ranges[rangeIndex].getUpperBound();
        }
        if (Double.isInfinite(ranges[rangeIndex].getUpperBound())) {
            return ranges[rangeIndex].getLowerBound();
        }
        return (ranges[rangeIndex].getLowerBound() + ranges[rangeIndex].getUpperBound()) / 2;
    }

    protected PolygonCoverageMapper(TopologyOverviewView owner) {
        this.owner = owner;
        margin = 5;
        areaMaps = new HashMap();
    }

    /**
     * The boolean margin parameter hides the margin field; the boolean is what reaches
     * accumulateAreas.
     */
    public List[] calculate(long targetFloorId, long fingerprintId, Range[] ranges, SignalValues values,
            boolean margin, RangeClassifier rangeClassifieri) {
        Area[] areas = new Area[ranges.length];
        for (int i = 0; i < areas.length; i++) {
            areas[i] = new Area();
        }
        // get visualizer for mapId
        SmoothOverviewVisualizer visualizer = (SmoothOverviewVisualizer) areaMaps.get(targetFloorId);
        // With no visualizer for the floor, every range still gets an empty Area.
        if (visualizer != null) {
            // Entities are counted as ones only when the owner has a context holding at least one
            // entry; a null context means false.
            boolean entitiesAsOnes = false;
            if (owner.context != null) {
                entitiesAsOnes = owner.context.getCount() > 0;
            }
            visualizer.accumulateAreas(ranges, areas, values, margin, entitiesAsOnes);
        }
        // Each list always holds exactly one MapArea, even when its area is empty.
        LinkedList[] result = new LinkedList[areas.length];
        for (int i = 0; i < areas.length; i++) {
            result[i] = new LinkedList();
            result[i].add(new MapArea(targetFloorId, areas[i]));
        }
        return result;
    }

    public void setThreshold(double value) {
        margin = value;
        // Calls initGrid on every visualizer registered so far, after the new margin is stored.
        for (Iterator it = areaMaps.values().iterator(); it.hasNext();) {
            ((SmoothOverviewVisualizer) it.next()).initGrid();

        }
    }

    /**
     * Needs owner.context to be non-null. areaMaps is not cleared, so a repeated key replaces its
     * visualizer and other keys are kept.
     */
    public void setParameters(Map map) {
        areaCache = (MapGeometryCache) map.get("awtAreaCache");
        mapIdTable = (MapIdTable) map.get("mapIdLookupTable");
        HashMap byFloorId = new HashMap();
        
        Iterator it = owner.context.getEntries();
        // With a map id table, entries are indexed by id and each official floor is paired with
        // the entry that lookup gives for it, or null when none matches. The visualizer is keyed
        // by the official floor id. Without a table, each entry gets its own visualizer under its
        // own id.
        if (mapIdTable != null) {
            while (it.hasNext()) {
                OverlayEntry entry = (OverlayEntry) it.next();
                byFloorId.put(entry.getId(), entry);
            }
            for (Iterator floors = mapIdTable.getMapIds().iterator(); floors.hasNext();) {
                long floorId = ((Long) floors.next()).longValue();
                com.sellenia.modelservice.Map officialFloor = mapIdTable.getMap(floorId);
                OverlayEntry entry = (OverlayEntry) byFloorId.get(mapIdTable
                        .lookup(officialFloor.getId()));
                areaMaps.put(officialFloor.getId(), new SmoothOverviewVisualizer(this, entry,
                        officialFloor));
            }
        } else {
            while (it.hasNext()) {
                OverlayEntry entry = (OverlayEntry) it.next();
                areaMaps.put(entry.getId(), new SmoothOverviewVisualizer(this, entry));
            }
        }
    }


 
}
