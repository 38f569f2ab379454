/*
 * Avalon component that registers itself with the object factory service under
 * "MapAccuracy"/"default" and hands out MapAccuracyCalculator instances that share its current
 * ConfigurableComponent. Under a container, service() must supply the factory service before
 * initialize() registers it; the one-argument constructor does both at once with an unconfigured
 * component.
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
 * Creates map accuracy calculators.
 */
public class MapAccuracyFactory implements ObjectFactory, Initializable, Configurable, Serviceable {

  private ConfigurableComponent config;
  private ObjectFactoryService factoryService;

  public MapAccuracyFactory() {
    config = new ConfigurableComponent();
  }

  public MapAccuracyFactory(ObjectFactoryService factoryService) {
    this.config = new ConfigurableComponent();
    this.factoryService = factoryService;
    initialize();
  }

  public void service(ServiceManager manager) throws ServiceException {
    this.factoryService = (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);
  }

  public void initialize() {
    factoryService.register("MapAccuracy", "default", this);
  }

  /**
   * The name argument is not read; every call builds a new calculator.
   */
  public Object createObject(String s) {
    return new MapAccuracyCalculator(config);
  }

  public void configure(Configuration configuration) throws ConfigurationException {
    // Replacing the component means calculators created earlier keep the old settings while later
    // ones get the new.
    config = new ConfigurableComponent();
    config.configure(configuration);
  }

}
