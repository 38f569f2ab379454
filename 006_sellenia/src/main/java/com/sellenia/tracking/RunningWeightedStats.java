package com.sellenia.tracking;

/**
 * Running weighted statistics estimator  
 * 
 *
 */
public class RunningWeightedStats 
{
    
    private double weightSum = 0;
    
    private double weightedSum = 0;
    
    private double weightedSquareSum = 0;
    
    /**
     * Starts at the lowest finite double so any first value replaces it; weights do not affect the
     * maximum.
     */
    private double max = -Double.MAX_VALUE;
    
    public RunningWeightedStats() 
    {
        super();
    }


    /**
     * Resets the accumulator state. 
     * <br>
     * New data can be added immediately after this method has been called.
     */
    public void reset() 
    {
        weightSum = 0;
        weightedSum = 0;
        weightedSquareSum = 0;
         
        max = -Double.MAX_VALUE;
    }

    
    /**
     * 
     * @param value
     * @param weight
     */
    public void add( double value, double weight )
    {
        weightSum +=  weight;
        weightedSum += weight*value;
        weightedSquareSum += weight*value*value;
        
        max = Math.max( value, max );
    }
    
    
    
    /**
     * Get mean
     * 
     * @return the weighted mean, or NaN if no weight has been added
     */
    public float mean()
    {
        // Weighted mean sum(w*v)/sum(w): 2 weighted 1 and 5 weighted 2 give 12/3 = 4. A total
        // weight of zero or less gives NaN.
        return ( weightSum > 0 ? (float)(weightedSum/weightSum) : Float.NaN );
    }
    

}
