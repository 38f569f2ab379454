package com.sellenia.tracking;

import java.util.Iterator;

/**
 * Fed through accumulate with a RadioMapAccess, then asked to evaluate coordinates.
 */
public interface ProjectionEstimator 
{
    

    /**
     * @param it
     * @param samplingAccess
     */
    public void accumulate( Iterator it, RadioMapAccess samplingAccess );
    
    
    public int size();

    /**
     * @param c
     * @param offset
     * @param limit
     */
    public double evaluate( TypedMapPoint c, int offset, double limit );
    
}
