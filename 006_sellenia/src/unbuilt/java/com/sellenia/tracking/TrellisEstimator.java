/*
 * Precomputes, for every point of a ParticleStore, the paths that reach other points within a cost
 * limit, stored as one PathIndex column per point. buildColumn expands queue nodes through each
 * point's axes, gathers constraint candidates, and rebuilds each reached node's path from parent
 * links into a ScoredPath that is also kept in routes. The report methods pass the last edge of
 * the matching paths in a column to a PairPredicate.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.Marker;
import com.sellenia.progress.SingleTaskProgressListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrellisEstimator implements SlotTable {
    private PathIndex[] columns;
    private int pointCount;
    private static final PointData[] NO_POINTS = new PointData[0];
    private ParticleStore model;
    private int searchLimit;
    private ArrayList routes;
    private List constraints;

    public TrellisEstimator(ParticleStore particleStore, double searchRadius, 
    			            SingleTaskProgressListener progressListener, List constraintSources) throws InterruptedException {

        progressListener.taskStarted();
        routes = new ArrayList();
        model = particleStore;
        constraints = constraintSources;
        pointCount = particleStore.getSize();
        columns = new PathIndex[pointCount];
        // The radius is scaled by 100 and truncated; for example, radius 2.5 gives limit 250 and
        // 0.009 gives 0.
        searchLimit = (int)(100.0 * searchRadius);
        NodeQueue queue = new NodeQueue(this, pointCount);
        for (int col=0; col<pointCount; ++col) {
            PathIndex colSlots = buildColumn(col, searchLimit, queue);
            columns[col] = colSlots;
            // Sent after column col is built, so 4 points report 0, 25, 50 and 75 before
            // taskCompleted.
            progressListener.taskProgress(100.0 * col / pointCount);
        }
        progressListener.taskCompleted();
    }

    @Override
    public int getSearchLimit() {
        return searchLimit;
    }

    private PathIndex buildColumn(int target, int limit, NodeQueue nodeQueue) throws InterruptedException {

        nodeQueue.clear2();

        nodeQueue.push(target, -1, 0, 0);

        // Thread.interrupted clears the flag while checking it, so the exception carries the
        // interruption out; the check runs once per column.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }

        while (nodeQueue.hasNext()) {
            int index = nodeQueue.pop();
            int currentCost = nodeQueue.order[index];
            int currentDepth = nodeQueue.depth[index];
            // Only nodes below the limit are expanded, but their neighbours are pushed at any
            // cost. For example, with limit 250, a node at 240 and a step of 30 push the neighbour
            // at 270.
            if (currentCost < limit) {
                CellAxis[] axes = model.getPool(index).getAxes();
                for (int k=0; k<axes.length; ++k) {
                    CellAxis descriptor = axes[k];
                    int nextIndex = descriptor.point.getIndex();
                    nodeQueue.push(nextIndex, index, currentCost + descriptor.stepCost, currentDepth + 1);
                    // Constraint sources may add candidates for this step to the reached node's
                    // adjacency list.
                    if (constraints != null && !constraints.isEmpty()) {
                    	for (Iterator iterator = constraints.iterator(); iterator.hasNext();) {
                            CandidateSource candidateSource = (CandidateSource) iterator.next();
                            nodeQueue.adjacency[nextIndex].addAll(candidateSource.collect(index, nextIndex));
						}
                    }
                }
            }
        }

        Marker marker = nodeQueue.marker;
        // Paths come from marker row 1 onward, hence one slot fewer than the marked count.
        PathIndex result = new PathIndex(model.getPool(target), marker.getMarkedCount() - 1);

        for (int row=1; row<marker.getMarkedCount(); ++row) {
            int marked = marker.getMarked(row);

            int hops = nodeQueue.depth[marked];
            // Slots are filled from the end by following parent links, so a node at depth 2 fills
            // slots 2, 1 and 0.
            PointData[] nodes = new PointData[hops+1];
            int[] intervals = new int[hops+1];
            int cursor = marked;

            // walk the parent links back from the marked node to the start
            for (int k=hops; k>=0; --k) {
                // Stores cumulative costs, so an edge's cost is the difference between
                // neighbouring entries.
                intervals[k] = nodeQueue.order[cursor];
                nodes[k] = model.getPool(cursor);
                cursor = nodeQueue.parent[cursor];
            }

            ArrayList neighbors = new ArrayList(); 
            for (int i = 0; i < nodes.length; i++) {
				neighbors.addAll(nodeQueue.adjacency[nodes[i].getIndex()]);
			}
            
            // routes.size() taken before the add numbers each route by its index in routes.
            ScoredPath route = new ScoredPath(nodes, intervals, nodeQueue.visited[marked], neighbors, routes.size()); 
            result.setPath(row-1, route);
            routes.add(route);
        }

        result.build();

        return result;
    }
    
    @Override
    public int getBestIndex(int vertexIndex, int minimumCost) {
        return columns[vertexIndex].findLastPathIndex(minimumCost);
    }

    @Override
    public ScoredPath getRoute(int vertexIndex, int candidateIndex) {
        return columns[vertexIndex].getPath(candidateIndex);
    }

    @Override
    public AnalysisResult createIterator() {
        return new ModelHolder(this);
    }

    /**
     * Skips the paths in parentIndex's direction up to findPathIndex's result for highCost. It
     * then reports each last edge whose cost range holds highCost, with the edge length and
     * highCost's offset into it; for example, costs 200 and 260 with highCost 230 give 60 and 30.
     */
    @Override
    public void reportSegments(int childIndex, int parentIndex, int highCost, PairPredicate rail, AnalysisResult iter) {

        PathIndex columnIndex = columns[childIndex];

        int nodeIndex = columnIndex.indexOfDirection(parentIndex);

        // A negative index ends the call with nothing reported.
        if (nodeIndex < 0) {
            return;
        }

        int index = columnIndex.findPathIndex(nodeIndex, highCost);

        int startIndex = index+1;
        int endIndex = columnIndex.getDirectionPathCount(nodeIndex)-1;
        ScoredPath[] pathIndexes = columnIndex.getPathsForDirection(nodeIndex);

        for (int k=startIndex; k<=endIndex; ++k) {
            ScoredPath route = pathIndexes[k];
            int nodeCount = route.nodeCount();
            if (nodeCount < 2) {
                break;
            }
            int highEdgeCost = route.costAt(nodeCount-1);
            int lowEdgeCost = route.costAt(nodeCount - 2);
            if (lowEdgeCost <= highCost && highCost < highEdgeCost) {
                PointData lowNode = route.nodeAt(nodeCount - 2);
                PointData highNode = route.nodeAt(nodeCount - 1);
                rail.matchesPair(route.nodeAt(nodeCount - 2), route.nodeAt(nodeCount - 1), highEdgeCost - lowEdgeCost, 
                highCost - lowEdgeCost, route.rank);
            }
        }
    }
    
    /**
     * Reports the last edge of every valid path whose second node is lagIndex, passing the edge
     * length for both cost arguments; for example, costs 120 and 200 give 80 and 80.
     */
    @Override
    public void reportFinalSegments(int childIndex, int lagIndex, PairPredicate rail, AnalysisResult iter) {
        PathIndex columnIndex = columns[childIndex];
        int elements = columnIndex.getValidPathCount();
        for (int k = 0; k < elements; k++) {
            ScoredPath route = columnIndex.getValidPath(k);
            if (route.nodes[1].getIndex() == lagIndex) {
                int nodeCount = route.nodeCount();
                int lowerCost = route.costAt(nodeCount - 2);
                int upperCost = route.costAt(nodeCount - 1);
                PointData lowerNode = route.nodeAt(nodeCount - 2);
                PointData upperNode = route.nodeAt(nodeCount - 1);
                int length = upperCost - lowerCost;     
                rail.matchesPair(lowerNode, upperNode, length, length, route.rank);
            }
        }
    }
}
