/*
 * Tracks the smallest double passed to update, with NaN standing for no value yet. The nested
 * Factory registers itself under "min" with an object factory service and creates new, empty
 * calculators on request.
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

public class MinimumCalculator implements StatisticsCalculator 
{
    /**
     * NaN means empty; hasValue and update both rely on it.
     */
    private double minimum;

    public MinimumCalculator()
    {
        minimum = Double.NaN;
    }
    
    /**
     * Seeds the running minimum, which later updates can only lower; a NaN seed is the same as
     * starting empty.
     */
    public MinimumCalculator(double minimum)
    {
        this.minimum = minimum;
    }
    
    public void update(double value)
    {
    	// While empty the first value is taken as it is. A NaN input fails the comparison below,
    	// so it is ignored once a minimum exists, but arriving first it leaves the calculator
    	// still empty.
    	if (Double.isNaN(minimum))
    		minimum = value;
    	if(minimum > value)
    		minimum = value;
    }
    
    public void reset() 
	{
    	minimum = Double.NaN;
    }
    
    public double getValue()
    {
        // NaN while no value has been taken.
        return minimum;
    }
    
    public boolean hasValue()
    {
    	return !Double.isNaN(minimum);
    }
    
    public String getName()
    {
        return "min";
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
            factoryService.register("min", "default", this);
        }
    
        /*
         * (non-Javadoc)
         * @see com.sellenia.factory.ObjectFactory#createObject(java.lang.String)
         */
        public Object createObject(String objectType)
        {
            // The requested type is ignored; each call returns a new, empty calculator.
            return new MinimumCalculator();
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
