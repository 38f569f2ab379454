// Written from its callers (ContextTopology, ContextTopologyResolverFactory): no part holds it.
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.ModelService;

/**
 * Topology of the contexts: built over the nodes of a particle store, it gives the point where a
 * context is entered, left, or stands.
 */
public interface TopologyModel {

    void buildTopology(ParticleStore aData, ModelService aModel);

    MapPoint getEnterPoint(long context, long aStartTime);

    MapPoint getExitPoint(long context, long aStartTime);

    MapPoint getPoint(long context);
}
