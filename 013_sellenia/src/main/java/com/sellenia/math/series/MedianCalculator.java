/*
 * Gives the median as the 0.5 percentile of every value added, reusing the parent's stored list,
 * in-place sorting and cached result; only the fraction and the reported name differ. The nested
 * Factory registers itself under "median" with an object factory service and creates new, empty
 * instances on request.
 */
package com.sellenia.math.series;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

public class MedianCalculator extends PercentileCalculator
{
    public MedianCalculator() 
    {
        // The index is half the count rounded down, so values 1, 2, 3, 4 give index 2 and a median
        // of 3, the upper middle value rather than the mean 2.5; values 1 to 5 give index 2 and
        // the true middle 3.
        super(0.5);     // Median = 50% percentile
    }

    public String getName()
    {
        // Replaces the parent's "percentile_0.5" name.
        return "median";
    }
    
    public static class Factory implements ObjectFactory, Configurable, Initializable, Serviceable
    {
        private ObjectFactoryService factoryService;
    
        public Factory()
        {
        }
    
        public Factory(ObjectFactoryService factory)
        {
            factoryService = factory;
            // Registers at once, because this constructor already holds the service that the
            // lifecycle calls would otherwise supply.
            initialize();
        }
    
        /*
         * (non-Javadoc)
         * @see org.apache.avalon.framework.service.Serviceable#service(org.apache.avalon.framework.service.ServiceManager)
         */
        public void service(ServiceManager manager) throws ServiceException
        {
            // With the no-argument constructor this must run before initialize, which dereferences
            // factoryService.
            factoryService = (ObjectFactoryService)manager.lookup(ObjectFactoryService.ROLE);
        }
    
        /*
         * (non-Javadoc)
         * @see org.apache.avalon.framework.activity.Initializable#initialize()
         */
        public void initialize()
        {
            factoryService.register("median", "default", this);
        }
    
        /*
         * (non-Javadoc)
         * @see com.sellenia.factory.ObjectFactory#createObject(java.lang.String)
         */
        public Object createObject(String objectType)
        {
            // The requested type is ignored; each call returns a new, empty calculator.
            return new MedianCalculator();
        }
    
        /*
         * (non-Javadoc)
         * @see org.apache.avalon.framework.configuration.Configurable#configure(org.apache.avalon.framework.configuration.Configuration)
         */
        public void configure(Configuration conf) throws ConfigurationException
        {
        }
    }
}
