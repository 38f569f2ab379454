/*
 * Tracks the largest double passed to update, with NaN standing for no value yet. The nested
 * Factory registers itself under "max" with an object factory service and creates new, empty
 * calculators on request.
 */
package com.sellenia.math.series;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;

import java.util.List;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

public class MaximumCalculator implements StatisticsCalculator 
{
    /**
     * NaN means empty; hasValue and update both rely on it.
     */
    private double maximum;

    public MaximumCalculator()
    {
        maximum = Double.NaN;
    }
    
    /**
     * Seeds the running maximum, which later updates can only raise; a NaN seed is the same as
     * starting empty.
     */
    public MaximumCalculator(double maximum)
    {
        this.maximum = maximum;
    }
    
    /**
     * Update with all the values from the given list.
     * @param values - the values to use.
     */
    public void update(List<Double> values)
    {
        for(Double v : values)
        {
            update(v.doubleValue());
        }
    }
    
    public void update(double value)
    {
        // While empty the first value is taken as it is. A NaN input fails the comparison below,
        // so it is ignored once a maximum exists, but arriving first it leaves the calculator
        // still empty.
        if(Double.isNaN(maximum))
            maximum = value;
        if(maximum < value)
            maximum = value;
    }
    
    public void reset() 
	{
        maximum = Double.NaN;
    }
    
    public double getValue()
    {
        // NaN while no value has been taken.
        return maximum;
    }
    
    public boolean hasValue()
    {
        return !Double.isNaN(maximum);
    }
    
    public String getName()
    {
        return "max";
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
            factoryService.register("max", "default", this);
        }
    
        /*
         * (non-Javadoc)
         * @see com.sellenia.factory.ObjectFactory#createObject(java.lang.String)
         */
        public Object createObject(String objectType)
        {
            // The requested type is ignored; each call returns a new, empty calculator.
            return new MaximumCalculator();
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
