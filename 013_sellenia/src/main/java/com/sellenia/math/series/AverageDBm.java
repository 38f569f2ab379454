package com.sellenia.math.series;

/**
 * Calculates integral result first on Watt scale, then converts to dBm.
 */
public class AverageDBm
{
    /**
     * Holds the sum of powers in watts, not dBm, so averages are taken on the linear power scale.
     */
    private double count;
    private double sum;

    public AverageDBm()
    {
        count = 0.0d;
        sum = 0.0d;
    }
    
    public AverageDBm(AverageDBm average)
    {
        this.count = average.count;
        this.sum = average.sum;
    }
    
    public void reset()
    {
        count = 0.0D;
        sum = 0.0D;
    }
    
    public void update(double dBmValue)
    {
        count += 1.0D;
        sum += toWatts(dBmValue);
    }
    
    /**
     * Convert dBm to Watts for correct summing. 
     * @param dBmValue - power in dBm.
     * @return - power in Watts
     */
    private double toWatts(double dBmValue)
    {
        // 30 dBm gives 1 W, and 0 dBm gives 0.001 W.
        return Math.pow(10.0, dBmValue / 10d) / 1000d;
    }
    
    /**
     * Convert Watts to dBm for average result.
     * @param watts - power in Watts
     * @return - power in dBm.
     */
    private double toDBm(double watts)
    {
        return 10d * Math.log10(1000d * watts);
    }

    public void update(double logValue, double weight)
    {
        count += weight;
        sum += weight * toWatts(logValue);
    }
    
    public void update(AverageDBm avg)
    {
        this.count += avg.count;
        this.sum += avg.sum;
    }
    
    public void update(AverageDBm avg, double weight)
    {
        this.count += avg.count * weight;
        this.sum += avg.sum * weight;
    }
    
    public double getCount()
    {
        return count;
    }
    
    public double getAverage()
    {
        // Averaging -50 and -60 dBm gives about -52.6 dBm, not -55, because the stronger signal
        // dominates in watts.
        if(count > 0.0d)
            return toDBm(sum / count);
        else
            return Double.NaN;
    }
    
    public double getValue()
    {
        return getAverage();
    }

    /**
     * Total power converted back to dBm. With no updates the sum is 0 W, so this returns negative
     * infinity.
     */
    public double getSum()
    {
        return toDBm(sum);
    }
}
