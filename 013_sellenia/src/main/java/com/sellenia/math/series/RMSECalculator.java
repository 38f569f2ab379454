/*
 * Tracks prediction errors: each update feeds the squared delta into an Average for the RMSE, and
 * the signed and absolute deltas into two variance and min/max calculators.
 */
package com.sellenia.math.series;

/**
 * Root-mean-squared error calculator.
 */
public class RMSECalculator 
{
    private Average avgDelta2 = new Average();
    private VarianceMinMaxCalculator deltaStatistics = new VarianceMinMaxCalculator();
    private VarianceMinMaxCalculator absDeltaStatistics = new VarianceMinMaxCalculator();
    
    public void update(double delta)
    {
        avgDelta2.update(delta * delta);
        absDeltaStatistics.update(Math.abs(delta));
        deltaStatistics.update(delta);
    }
    
    public void reset()
    {
        avgDelta2.reset();
        deltaStatistics.reset();
        absDeltaStatistics.reset();
    }
    
    public double getCount()
    {
        return avgDelta2.getCount();
    }
    
    public double getRMSE()
    {
        // Deltas 3 and -4 give a mean square of 12.5 and an RMSE of about 3.54; NaN with no
        // updates.
        return Math.sqrt(avgDelta2.getAverage());
    }
    
    public VarianceMinMax getAbsoluteErrorStatistics()
    {
        return absDeltaStatistics.get();
    }
    
    public VarianceMinMax getErrorStatistics()
    {
        return deltaStatistics.get();
    }
    
    public boolean hasValue()
    {
        // The mean square is NaN with no updates and infinite if a square overflows, so either
        // case gives false.
        return Double.isFinite(avgDelta2.getAverage());
    }

    @Override
    public String toString()
    {
        return "RMSECalculator [deltaStatistics=" + deltaStatistics + ", absDeltaStatistics=" + absDeltaStatistics
                + ", avgDelta2=" + avgDelta2 + ", getRMSE()=" + getRMSE() + "]";
    }
}
