/*
 * Stand-in for the positioning engine's quantity vector manipulator factory (006's tracking.VectorManipulatorFactory, which
 * PositioningSystemFactory registers, waits in 006_sellenia/src/unbuilt/java for the tracking engine it builds
 * on, which no part holds whole). The engine is not rebuilt: this registers nothing, so the factory service
 * answers "QuantityVectorManipulator" with no object. Delete this file when 006's copy builds.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;

public class VectorManipulatorFactory {

    public VectorManipulatorFactory(ObjectFactoryService factoryService) {
    }
}
