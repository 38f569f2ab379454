/*
 * Parametrizable text exporter that stores a FactorySetup and returns it as its
 * ObjectFactorySetup. It also holds maps keyed by name, cache key, type and listener name. The
 * start and last-update times begin at -1, and timeoutMillis at 1000.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.factory.setup.ParametrizableObject;

import java.util.HashMap;

public class PositioningSettings extends AbstractTextExporter implements ParametrizableObject {

    private HashMap entriesByName = new HashMap();
    private FactorySetup factorySetup;
    HashMap cacheByKey = new HashMap();
    HashMap valuesByType = new HashMap();
    HashMap listenersByName = new HashMap();
    
    
    long startTime = -1;    
    long lastUpdateTime = -1;
    long timeoutMillis = 1000;

    public PositioningSettings(FactorySetup setup) {
        this.factorySetup = setup;
    }

    public ObjectFactorySetup getFactorySetup() {
        return factorySetup;
    }
}
