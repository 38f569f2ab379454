// Written from its callers (DiscreteTopologyBuilderFactory, TrackingBinding): no part holds it.
package com.sellenia.tracking;

/**
 * The "DiscreteTopologyBuilder" that DiscreteTopologyBuilderFactory creates: builds the discrete
 * (slot) topology of the rails and zones from the continuous topology.
 */
public class RailZoneModelBuilder {

    public RailZoneModelBuilder() {
    }
}
