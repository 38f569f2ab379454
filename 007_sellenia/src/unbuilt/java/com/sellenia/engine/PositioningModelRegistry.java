/*
 * Keeps one GridPartition per map descriptor and partitions each one with the current step size
 * and range limit. loadModels rebuilds the registry from a config map, and setParameters
 * repartitions every loaded grid. getAreas returns a grid's cells by map id.
 */
package com.sellenia.engine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PositioningModelRegistry {

    /**
     * Map id to the GridPartition prepared for that map.
     */
    private HashMap visualizationsById = new HashMap();

    /**
     * Zero until setParameters runs, and loadModels skips partitioning while it is not positive.
     */
    private int rangeLimit;

    private int stepSize;

    /**
     * The config must hold a ModelContext under "PositioningModel".
     */
    public void loadModels(Map config) {
        visualizationsById.clear();
        ModelContext context = (ModelContext)config.get("PositioningModel");
        for( Iterator i = context.getMapDescriptors(); i.hasNext(); ) {
            MapDescriptor descriptor = (MapDescriptor)i.next();
            GridPartition prepared = new GridPartition(this, descriptor.getMapId(), descriptor.getWidth(), descriptor.getHeight());
            visualizationsById.put(descriptor.getMapId(), prepared);
            // Grids are partitioned at load time only if parameters were set earlier; otherwise
            // this waits for setParameters.
            if( rangeLimit > 0 ) prepared.partition(stepSize, rangeLimit);
        }
    }

    /**
     * Stores the values first, so later loads use them too, then repartitions the grids already
     * loaded.
     */
    public void setParameters( int stepSize, int rangeLimit ) {
        this.stepSize = stepSize;
        this.rangeLimit = rangeLimit;
        for( Iterator i2 = visualizationsById.values().iterator(); i2.hasNext(); ) {
            ((GridPartition)i2.next()).partition(stepSize, rangeLimit);
        }
    }

    /**
     * The map id must have been loaded, because the looked-up grid is used without a null check.
     */
    public List[] getAreas(long mapId) {
        return ((GridPartition)visualizationsById.get(new Long(mapId))).getCells();
    }


}
