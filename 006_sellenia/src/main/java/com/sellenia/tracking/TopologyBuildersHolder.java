/*
 * Holds a navigation config with an empty progress tracker and pending-entry map, and creates its
 * continuous and discrete topology builders on request from an ObjectFactoryService. Both builder
 * fields stay null until initializeBuilders runs.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class TopologyBuildersHolder
implements TopologyHolder
{

    private static Logger logger = Logger.getLogger("com.sellenia.possys");

    private MultiTaskProgressTracker cache;
    private HashMap pendingEntries;
    private ContinuousTopologyBuilder continuousBuilder;
    private RailZoneModelBuilder discreteBuilder;
    private NavigationConfig context;

    public TopologyBuildersHolder(NavigationConfig context) {
        cache = new MultiTaskProgressTracker();
        pendingEntries = new HashMap();
        this.context = context;
    }



    /**
     * Each builder is looked up by name and cast; if the name yields an object of another type the
     * cast throws ClassCastException.
     */
    public void initializeBuilders(ObjectFactoryService objectFactoryService) {
        continuousBuilder = (ContinuousTopologyBuilder) objectFactoryService
            .createObject("ContinuousTopologyBuilder");
        discreteBuilder = (RailZoneModelBuilder) objectFactoryService
            .createObject("DiscreteTopologyBuilder");
    }

}
