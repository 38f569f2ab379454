// Written from its callers (ContextEventManagerFactory): no part holds it.
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;

/**
 * Context event manager created by ContextEventManagerFactory. Every manager of one factory shares
 * the factory's event hub.
 */
public class ContextEventManager {

    private final ReservedSlot eventHub;
    private ObjectFactoryService factoryService;

    public ContextEventManager(ReservedSlot eventHub) {
        this.eventHub = eventHub;
    }

    public void setFactoryService(ObjectFactoryService factoryService) {
        this.factoryService = factoryService;
    }
}
