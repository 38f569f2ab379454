/*
 * Avalon component that registers itself under "propagatedSignalOverlapVisualisation"/"default"
 * and creates SignalOverlapVisualization instances that share its current PropagatedModelConfig.
 * Under a container, service() must supply the factory service before initialize() registers it;
 * the one-argument constructor does both at once with an unconfigured config.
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
 * Registers and creates the propagated signal overlap visualisation.
 */
public class PropagatedSignalOverlapFactory implements ObjectFactory, Initializable, Configurable, Serviceable {

  private PropagatedModelConfig config;
  private ObjectFactoryService factoryService;

  public PropagatedSignalOverlapFactory() {
    config = new PropagatedModelConfig();
  }

  public PropagatedSignalOverlapFactory(ObjectFactoryService factoryService) {
    this.config = new PropagatedModelConfig();
    this.factoryService = factoryService;
    initialize();
  }

  public void service(ServiceManager manager) throws ServiceException {
    this.factoryService = (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);
  }

  public void initialize() {
    factoryService.register("propagatedSignalOverlapVisualisation", "default", this);
  }

  /**
   * The name argument is not read; every call builds a new visualization.
   */
  public Object createObject(String s) {
    return new SignalOverlapVisualization(config);
  }

  public void configure(Configuration configuration) throws ConfigurationException {
    // Replacing the config means visualizations created earlier keep the old settings while later
    // ones get the new.
    config = new PropagatedModelConfig();
    config.configure(configuration);
  }

}
