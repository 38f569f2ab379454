/*
 * Avalon component that registers itself under "SNR"/"default" and creates
 * SignalToNoiseRatioVisualization instances that share its current SmoothingConfig. Under a
 * container, service() must supply the factory service before initialize() registers it; the
 * one-argument constructor does both at once with an unconfigured config.
 */
package com.sellenia.engine;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

/**
 * Creates signal-to-noise ratio visualisations.
 */
public class SnrFactory implements ObjectFactory , Initializable, Configurable, Serviceable {

    private SmoothingConfig config;
    private ObjectFactoryService factoryService;

    public SnrFactory() {
        config = new SmoothingConfig();
    }

    public SnrFactory(ObjectFactoryService factoryService) {
        this.config = new SmoothingConfig();
        this.factoryService = factoryService;
        initialize();
    }

    public void service(ServiceManager manager) throws ServiceException {
        this.factoryService = (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);
    }

    public void initialize() {
        factoryService.register("SNR", "default", this);
    }

    /**
     * The name argument is not read; every call builds a new visualization.
     */
    public Object createObject(String s) {
        return new SignalToNoiseRatioVisualization(config);
    }

    public void configure(Configuration configuration) throws ConfigurationException {
        // Replacing the config means visualizations created earlier keep the old settings while
        // later ones get the new.
        config = new SmoothingConfig();
        config.configure(configuration);
    }

}
