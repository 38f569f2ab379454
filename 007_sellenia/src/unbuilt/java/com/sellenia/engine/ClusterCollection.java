package com.sellenia.engine;

import com.sellenia.modelservice.MapPoint;

import java.awt.geom.Area;
import java.util.Arrays;

public class ClusterCollection {
    private Cluster[] clusters;
    private boolean sorted = false;

    public ClusterCollection(int groups) {
        clusters = new Cluster[groups];
        for (int i = 0; i < clusters.length; i++) {
            clusters[i] = new Cluster();
        }
    }
    public void addPoint(Area area, int index, MapPoint point) {
        // Any addition marks the collection unsorted, so the next getWorstCase sorts again. index
        // must be below the group count.
        sorted = false;
        clusters[index].add(area, point);
    }
    public Cluster getWorstCase() {
        // The worst case is whichever cluster sorts first. With zero groups, a new empty Cluster
        // is returned instead of null.
        if (!sorted) {
            Arrays.sort(clusters);
            sorted = true;
        }
        if (clusters.length > 0) {
            return clusters[0];
        }
        if (VisualizationLog.logger.isDebugEnabled()) {
            VisualizationLog.logger.debug("ClusterCollection.getWorstCase : There are no clusters!!");
        }
        return new Cluster();
    }
}
