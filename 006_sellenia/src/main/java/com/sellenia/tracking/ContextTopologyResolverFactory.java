/*
 * Registers itself with an object factory registry under the kind "ContextTopologyResolver" and
 * the name "default", and returns a new ContextTopology for each request. Under the Avalon
 * lifecycle, service sets the registry and initialize uses it, so service must run first. The
 * one-argument constructor does both steps at once. configure accepts any configuration and
 * changes nothing.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

public class ContextTopologyResolverFactory implements ObjectFactory,Initializable,Configurable,Serviceable {

  protected ObjectFactoryService registry;

  public ContextTopologyResolverFactory() {}

  /**
   * Calls initialize directly, so a null registry fails here with a NullPointerException.
   */
  public ContextTopologyResolverFactory(ObjectFactoryService registry) {
    this.registry = registry;
    initialize();
  }

  public void service(ServiceManager manager) throws ServiceException{
    registry = (ObjectFactoryService)manager.lookup(ObjectFactoryService.ROLE);
  }

  public void initialize() {
    registry.register("ContextTopologyResolver","default",this);
  }

  public void configure(Configuration configuration) throws ConfigurationException {}

  /**
   * The configuration string is ignored, and every call returns a fresh instance.
   */
  public Object createObject(String configuration) {
    return new ContextTopology();
  }  
}
