package com.sellenia.planning.facade;

import com.sellenia.factory.ObjectFactoryService;

/**
 * Adds further modules to the planning system's object factory when the planning system is set up.
 */
public interface PlanningSystemFactoryPlugin {

    void registerAdditionalModules(ObjectFactoryService pObjectFactoryService);
}
