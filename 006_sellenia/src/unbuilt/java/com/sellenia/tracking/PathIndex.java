package com.sellenia.tracking;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import org.apache.commons.collections.TreeBag;

/**
 * An index of paths with the same source. The paths are sorted,
 * grouped by direction and given lookup tables on cost.
**/
public class PathIndex {
    private PointData owner;
    private ScoredPath[] sortedPaths;
    private ScoredPath[] validPaths;
    private ScoredPath[][] pathsByDirection;
    private short[] sortedIndex = emptyIndex;
    private short[][] directionIndices;
    private int[] directions;
    private static boolean useBuckets = true;
    private static boolean useIndex = true;
    private static ScoredPath[] emptyPaths = new ScoredPath[0];
    private final static short[] emptyIndex = new short[0];
    /**
     * limit fixes the array length. Every slot must be set before build(), because the sort and
     * the bucketing dereference each entry.
     */
    public PathIndex(PointData source, int limit) {
        this.owner = source;
        sortedPaths = new ScoredPath[limit];
    }
    
    public void setPath(int index, ScoredPath value) {
        sortedPaths[index] = value;
    }
    
    public void build() {
        // The cost indexes below rely on this order ascending by lastCost.
        Arrays.sort(sortedPaths); // sorted, but not indexed
        LinkedList validList = new LinkedList();
        for (int i = 0; i < sortedPaths.length; i++) {
            // validPaths keeps only visited paths and preserves the sorted order.
            if (sortedPaths[i].visited) {
                validList.add(sortedPaths[i]);
            }
        }
        validPaths = (ScoredPath[]) validList.toArray(
        new ScoredPath[validList.size()]);
        
        if (useBuckets) {
            // direction lists
            TreeBag exitDirections = new TreeBag();
            for (int i = 0; i < sortedPaths.length; i++) {
                PointData exitPoint = sortedPaths[i].nodes[1];
                exitDirections.add(new Integer(exitPoint.getSourceIndex()));
            }
            int dirCount = exitDirections.uniqueSet().size();
            directions = new int[dirCount];
            int[] index = new int[dirCount];
            pathsByDirection = new ScoredPath[dirCount][];
            directionIndices = new short[dirCount][];        
            // count the paths for each direction
            TreeMap indexLookup = new TreeMap();
            int bucketCount = 0;
            for (Iterator i = exitDirections.uniqueSet().iterator(); i.hasNext(); ) {
                Integer direction = (Integer) i.next();
                directions[bucketCount] = direction.intValue();
                indexLookup.put(direction, new Integer(bucketCount));
                int pathCount = exitDirections.getCount(direction);
                index[bucketCount] = 0;
                pathsByDirection[bucketCount] = new ScoredPath[pathCount];            
                bucketCount++;
            }        
            // fill lists of paths, one list per direction
            for (int i = 0; i < sortedPaths.length; i++) {
                PointData exitPoint = sortedPaths[i].nodes[1];
                int directionIndex = ((Integer) indexLookup.get(new Integer(exitPoint.getSourceIndex()))).intValue();
                pathsByDirection[directionIndex][index[directionIndex]] = sortedPaths[i];
                index[directionIndex]++;
            }
            // build search index by cost on each bucket
            for (int i = 0; i < directionIndices.length; i++) {
                if (pathsByDirection[i].length > 0) {
                    directionIndices[i] = buildIndex(pathsByDirection[i]);
                } else {
                    directionIndices[i] = emptyIndex;
                }
            }
        }
        // With no paths, the index is empty and searches fall back to a plain backward scan.
        if (sortedPaths.length > 0) {
            sortedIndex = buildIndex(sortedPaths);
        } else {
            sortedIndex = emptyIndex;
        }
    }
    
    /*
     * Create an index which stores, for each 128-unit cost step,
     * the position of the first path reaching that cost.
    **/
    short[] buildIndex(ScoredPath[] paths) {
        // Entry k holds the first position whose cost is at least (k+1)*128. For example, costs
        // 50, 130, 300 give two entries: 1 and 2.
        int IndexWidth = 7;
        int IndexBuckets = (paths[paths.length - 1].lastCost() >> IndexWidth);
        short[] index = new short[IndexBuckets]; 
        int sortOffset = 0;
        int searchCost = (1 << IndexWidth);
        for (int i = 0; i < paths.length && sortOffset < index.length; i++) {
            // Costs ascend, so the total writes never exceed lastCost >> 7 and stay inside the
            // array.
            while (paths[i].lastCost() >= searchCost) {
                // fill all indices up to current cost level
                index[sortOffset++] = (short) i;
                searchCost += (1 << IndexWidth);
            }
        }
        return index; 
    }
    
    /**
     * Returns the index after the last path whose cost
     * is at most the given cost.
    **/
    public int findLastPathIndex(int cost) {        
        // Returns the number of paths with cost up to the given cost. Because the search returns
        // -1 when none match, that number is 0 in that case.
        return searchPathIndex(sortedPaths, sortedIndex, cost) + 1;
    }
    
    public int getDirectionPathCount(int directionIndex) {
        return pathsByDirection[directionIndex].length;
    }
    
    /**
     * Finds the index of the last path in the bucket
     * whose cost is at most the given cost.
    **/
    public int findPathIndex(int bucketIndex, int cost) {
        return searchPathIndex(pathsByDirection[bucketIndex], directionIndices[bucketIndex], cost);
    }
    
    /**
     * The cost is rounded up to a 128 step m, and the scan starts at indices[m], the first path
     * above the cost. For example, cost 200 gives m = 2. A cost of 0 or less starts at 0, and -1
     * means no path qualifies.
     */
    private static int searchPathIndex(ScoredPath[] paths, short[] indices, int cost) {  
        int searchIndex = paths.length - 1;
        if (cost <= 0) {
            searchIndex = Math.min(0, paths.length - 1);
        } else if (useIndex && indices.length > 0) {
            int IndexWidth = 7;
            int index = (int) (cost >> IndexWidth);
            if ((cost & (( 1 << IndexWidth) - 1)) != 0) {
                index++;
            }
            if (index < indices.length) {
                searchIndex = indices[index];
            }
        }
        for (int i = searchIndex; i >= 0; i--) {
            if (paths[i].lastCost() <= cost) {
                return i;
            }
        }
        return -1; // no matching path
    }
    
    public ScoredPath getPath(int index) {
        return sortedPaths[index];
    }
    
    /**
     * Finds the bucket index of a direction, or -1 if there is none.
    **/
    public int indexOfDirection(int directionID) {
        // A miss prints to stderr. The -1 can be passed to getPathsForDirection, which then
        // returns an empty array.
        for (int i = 0; i < pathsByDirection.length; i++) {
            if (directionID == directions[i]) {
                return i;
            }
        }
        System.err.println("No paths from " + owner.getSourceIndex() + " to direction " + directionID);
        return -1;
    }
    
    public ScoredPath[] getPathsForDirection(int directionIndex) {
        if (directionIndex >= 0) {
            return pathsByDirection[directionIndex];
        } else {
            return emptyPaths;
        }
    }
    
    public int getValidPathCount() {
        return validPaths.length;
    }
    
    public ScoredPath getValidPath(int index) {
        return validPaths[index];
    }    
}
