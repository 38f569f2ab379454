/*
 * Stand-in for the positioning engine's relevance algorithm factory (006's tracking.RelevanceAlgorithmFactory, which
 * PositioningSystemFactory registers, waits in 006_sellenia/src/unbuilt/java for the tracking engine it builds
 * on, which no part holds whole). The engine is not rebuilt: this registers nothing, so the factory service
 * answers "RelevanceAlgorithm" with no object. Delete this file when 006's copy builds.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;

public class RelevanceAlgorithmFactory {

    public RelevanceAlgorithmFactory(ObjectFactoryService factoryService) {
    }
}
