/*
 * Accumulates a running sum and count of values per path and per link id. setCurrent chooses the
 * path and value, and each handle call then adds that value under the anchor's id, so setCurrent
 * must come before the handle calls it applies to. reset sizes storage for the path count and
 * clears each path's seen marks, so the next value for a link overwrites the stale sum and count
 * instead of adding to them.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.Marker;

public class PathAccumulator implements EstimateMarker, PointHandler {

    boolean[] dirty;
    Marker[] seenMarks;

    int[][] counts;
    double[][] sums;

    Marker[] aMarks;
    Marker[] bMarks;
    Marker[] cMarks;

    int linkCount;
    int sizeB;
    int sizeC;

    private int currentPath;

    private double currentValue;

    int pathCount;

    public PathAccumulator(ParticleStore m) {
        linkCount = m.getSize();
        sizeB = m.getCapacity();
        sizeC = m.getStep();
        ensureCapacity(5);
    }

    public void reset(int pathCount) {
        this.pathCount = pathCount;
        ensureCapacity(pathCount);
        for (int i = 0; i < pathCount; i++) {
            seenMarks[i].clear();
            dirty[i] = true;
        }
    }

    /**
     * Grows only when fewer than size paths fit; growing replaces every array and marker,
     * discarding sums, counts and marks already held.
     */
    public void ensureCapacity(int size) {
        if (bMarks == null || bMarks.length < size) {
            aMarks = new Marker[size];
            bMarks = new Marker[size];
            cMarks = new Marker[size];
            dirty = new boolean[size];
            seenMarks = new Marker[size];
            counts = new int[size][linkCount];
            sums = new double[size][linkCount];
            for (int i = 0; i < size; i++) {
                seenMarks[i] = new Marker(linkCount);
                aMarks[i] = new Marker(linkCount);
                bMarks[i] = new Marker(sizeB);
                cMarks[i] = new Marker(sizeC);
            }
        }
    }

    void accumulate(int link, int path, double value) {
        if (!seenMarks[path].hasMark(link)) {
            seenMarks[path].setMark(link);
            sums[path][link] = value;
            counts[path][link] = 1;
        } else {
            sums[path][link] += value;
            counts[path][link] += 1;
        }
    }

    public void setCurrent(int index, double value) {
        currentPath = index;
        currentValue = value;
    }

    @Override
    public void handle(Anchor r) {
        accumulate(r.getId(), currentPath, currentValue);

    }

}
