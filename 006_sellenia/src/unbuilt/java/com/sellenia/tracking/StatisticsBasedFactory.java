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

/**
 * <code>StatisticsBasedFactory</code> is an object factory that creates {@link SignalVectorStatisticsCollector}'.
 */
public class StatisticsBasedFactory implements ObjectFactory, Initializable, Configurable, Serviceable {
  /**
   * Set by service() or by the one-argument constructor. initialize() dereferences it, so it must
   * be set first.
   */
  protected ObjectFactoryService factoryService;

  /** Default constructor that you must call <code>service()</code> for. */
  public StatisticsBasedFactory () {
  }

  /**
   * Constructs a utility factory for use outside of avalonic environment.
   * 
   * @param s factory service instance that registers newly defined factory.
   */
  public StatisticsBasedFactory (ObjectFactoryService s) {
    factoryService = s;
    // Registers at once, because outside a container nothing else calls initialize().
    initialize();
  }

  /**
   * @see org.apache.avalon.framework.service.Serviceable#service(org.apache.avalon.framework.service.ServiceManager)
   */
  public void service (ServiceManager s) throws ServiceException {
    // In the Avalon lifecycle this runs before initialize(), which needs the service.
    factoryService = (ObjectFactoryService) s.lookup(ObjectFactoryService.ROLE);
  }

  /**
   * @see org.apache.avalon.framework.activity.Initializable#initialize()
   */
  public void initialize () {
    // Registered under the type "SurveySlotValueVectorStream" with the name "statisticsBased".
    factoryService.register("SurveySlotValueVectorStream", "statisticsBased", this);
  }

  /**
   * @see com.sellenia.factory.ObjectFactory#createObject(java.lang.String)
   */
  public Object createObject (String type) {
    // The type argument is ignored. Every call returns a new collector.
    return new SignalVectorStatisticsCollector();
  }

  /**
   * @see org.apache.avalon.framework.configuration.Configurable#configure(org.apache.avalon.framework.configuration.Configuration)
   */
  public void configure (Configuration c) throws ConfigurationException {
    //  factory does not need configuration.
  }
}
