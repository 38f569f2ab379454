/*
 * Stand-in for the positioning engine's topology component provider factory (006's tracking.TopologyProviderFactory, which
 * PositioningSystemFactory registers, waits in 006_sellenia/src/unbuilt/java for the tracking engine it builds
 * on, which no part holds whole). The engine is not rebuilt: this registers nothing, so the factory service
 * answers "PositioningComponentProvider" with no object. Delete this file when 006's copy builds.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;

public class TopologyProviderFactory {

    public TopologyProviderFactory(ObjectFactoryService factoryService) {
    }
}
