/*
 * Stand-in for the positioning engine's light-weight positioning system factory (007's
 * engine.LightWeightObjectFactory, which PositioningSystemFactory registers, waits in 007_sellenia/src/unbuilt/java
 * for the tracking engine it builds on, which no part holds whole). The engine is not rebuilt: this registers
 * nothing, so createLightWeightPositioningSystem() hands out no system. Delete this file when 007's copy builds.
 */
package com.sellenia.engine;

import com.sellenia.factory.ObjectFactoryService;

public class LightWeightObjectFactory {

    public LightWeightObjectFactory(ObjectFactoryService factoryService) {
    }
}
