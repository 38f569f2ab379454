/*
 * Stand-in for the positioning engine's slot relevance algorithm factory (006's tracking.SlotRelevanceObjectFactory, which
 * PositioningSystemFactory registers, waits in 006_sellenia/src/unbuilt/java for the tracking engine it builds
 * on, which no part holds whole). The engine is not rebuilt: this registers nothing, so the factory service
 * answers "SlotRelevanceAlgorithm" with no object. Delete this file when 006's copy builds.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;

public class SlotRelevanceObjectFactory {

    public SlotRelevanceObjectFactory(ObjectFactoryService factoryService) {
    }
}
