/*
 * Avalon factory registered as "QualityAverage" with type "default" that builds
 * QualityAverageCalculator objects around one ConfigurableVisualizationBase settings object.
 * configure swaps in a newly configured settings object, so calculators created before configure
 * were given the unconfigured default, while later ones get the configured settings. service must
 * run before initialize, or the one-argument constructor supplies the service and registers
 * immediately.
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
 * Avalon object factory for QualityAverageCalculator instances.
 *
 */
public class QualityAverageFactory implements ObjectFactory, Initializable, Configurable, Serviceable
{

    private ConfigurableVisualizationBase   qualityCalculator;
    private ObjectFactoryService factoryService;

    public QualityAverageFactory()
    {
        qualityCalculator = new ConfigurableVisualizationBase();
    }

    public QualityAverageFactory( ObjectFactoryService factoryService )
    {
        qualityCalculator = new ConfigurableVisualizationBase();
        this.factoryService = factoryService;
        initialize();
    }

    /**
     * @see org.apache.avalon.framework.service.Serviceable#service(org.apache.avalon.framework.service.ServiceManager)
     */
    public void service( ServiceManager mgr ) throws ServiceException
    {
        factoryService = (ObjectFactoryService) mgr.lookup( ObjectFactoryService.ROLE );
    }

    /**
     * @see org.apache.avalon.framework.activity.Initializable#initialize()
     */
    public void initialize()
    {
        factoryService.register( "QualityAverage", "default", this );
    }

    /**
     * @see com.sellenia.factory.ObjectFactory#createObject(java.lang.String)
     */
    public Object createObject( String type )
    {
        // Every calculator created between two configure calls is given the same settings
        // instance; the type argument is ignored.
        return new QualityAverageCalculator( qualityCalculator );
    }

    /**
     * @see org.apache.avalon.framework.configuration.Configurable#configure(org.apache.avalon.framework.configuration.Configuration)
     */
    public void configure( Configuration conf ) throws ConfigurationException
    {
        // A fresh instance is built before configuring, so values from an earlier configure call
        // do not carry over.
        qualityCalculator = new ConfigurableVisualizationBase();
        qualityCalculator.configure( conf );
    }

}
