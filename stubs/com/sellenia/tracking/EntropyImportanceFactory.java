/*
 * Stand-in for the positioning engine's quantity importance factory (006's tracking.EntropyImportanceFactory, which
 * PositioningSystemFactory registers, waits in 006_sellenia/src/unbuilt/java for the tracking engine it builds
 * on, which no part holds whole). The engine is not rebuilt: this registers nothing, so the factory service
 * answers "QuantityImportance" with no object. Delete this file when 006's copy builds.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;

public class EntropyImportanceFactory {

    public EntropyImportanceFactory(ObjectFactoryService factoryService) {
    }
}
