/*
 * Accumulates a running weighted mean as a total weight and a weighted sum, so merging two
 * accumulators only adds their fields and the mean is worked out on request. Each update adds to
 * count and sum; getAverage and getValue divide them, giving NaN until a positive total weight
 * exists. The nested Factory registers itself under "avg" with an object factory service and hands
 * out new, empty instances.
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

public class Average implements StatisticsCalculator 
{
    /**
     * Total weight rather than a number of samples, hence a double; unweighted updates add exactly
     * 1 each.
     */
    private double count;
    private double sum;

    public Average()
    {
        this("");
    }
    
    /** @deprecated */
    @Deprecated
    public Average(String name)
    {
        // The name is not stored; the instance just starts empty.
        reset();
    }
    
    /**
     * Copies the running totals, so the copy and the original then evolve independently.
     */
    public Average(Average average)
    {
        this.count = average.count;
        this.sum = average.sum;
    }
    
    public void reset()
    {
        count = 0.0D;
        sum = 0.0D;
    }
    
    public void update(double value)
    {
        count += 1.0D;
        sum += value;
    }
    
    /**
     * Adding 10 with weight 3 to an empty instance gives count 3, sum 30 and average 10.
     */
    public void update(double value, double weight)
    {
        count += weight;
        sum += weight * value;
    }
    
    /**
     * Update with all the values from the given list.
     * @param values - the values to use.
     */
    public void update(List<Double> values)
    {
        for(Double v : values)
        {
            update(v.doubleValue(), 1.0);
        }
    }
    
    public void update(Average avg)
    {
        this.count += avg.count;
        this.sum += avg.sum;
    }
    
   
    
    /**
     * Merges another accumulator scaled by weight: one holding 2 and 4 (count 2, sum 6) folded in
     * with weight 0.5 adds count 1 and sum 3.
     */
    public void update(Average avg, double weight)
    {
        this.count += avg.count * weight;
        this.sum += avg.sum * weight;
    }
    
    public double getCount()
    {
        return count;
    }
    
    public String getName()
    {
        return "avg";
    }
        
    public double getAverage()
    {
        // A total weight of zero or less gives NaN; otherwise the weighted sum over the total
        // weight.
        return count > 0.0D ? sum / count : Double.NaN;
    }
    
    @Override
    public double getValue()
    {
        return getAverage();
    }

    public double getSum()
    {
        return sum;
    }

    @Override
    public String toString()
    {
        return "Average [avg=" + getAverage() + ", count=" + count + "]";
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
            factoryService.register("avg", "default", this);
        }
    
        /*
         * (non-Javadoc)
         * @see com.sellenia.factory.ObjectFactory#createObject(java.lang.String)
         */
        public Object createObject(String objectType)
        {
            // The requested type is ignored; each call returns a new, empty Average.
            return new Average();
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
