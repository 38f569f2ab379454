/*
 * Holds two settings, a flag for dummy visualization and a dummy polygon count, and fills them
 * from an Avalon configuration.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Avalon configurable holding the dummy visualization settings.
 */
public class ConfigurableBase implements Configurable {
    
    boolean useDummyVisualization = false;
    int dummyPolygonCount = 5000;
    
    public  ConfigurableBase() { }
    
    
    public void configure(Configuration configuration) throws ConfigurationException {
        // The current field value is the fallback, so a missing child element keeps false and
        // 5000.
        useDummyVisualization = configuration.getChild("useDummyVisualization").getValueAsBoolean(useDummyVisualization);
        dummyPolygonCount = configuration.getChild("dummyPolygonCount").getValueAsInteger(dummyPolygonCount);
    }

}
