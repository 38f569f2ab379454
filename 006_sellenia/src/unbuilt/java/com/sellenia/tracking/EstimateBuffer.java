/*
 * Keeps a fixed grid of candidate points for each slot, with a score and a used count per slot;
 * findSlot starts a round by clamping the slot count and zeroing scores and counts, after which
 * callers fill samples and call setSlot and setValue by slot offset.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.system.QualityIndicatorSnapshot;

public class EstimateBuffer 
    implements RadioMapAccess
{
    private TypedMapPoint[][] candidates;
    
    private double[] scores;
    
    private int[] counts;
    
    private int size = 0;

    private long timestamp;
    
    private double scale = 1.0;
    
    private QualityIndicatorSnapshot qualitySnapshot;

    
    public EstimateBuffer( int slotCount, int sampleCount ) {
        candidates = new TypedMapPoint[ slotCount ][ sampleCount ];
        counts = new int[ slotCount ];
        scores = new double[ slotCount ];
        size = 0;
    }
    
    /**
     * Returns the backing row itself, so the caller's writes fill the slot's samples in place.
     */
    @Override
    public TypedMapPoint[] getSamples( int offset ) 
    {
        return candidates[ offset ];
    }
    
    @Override
    public int getSampleCount( int offset )
    {
        return counts[ offset ];
    }

    @Override
    public void setSlot( int index, int count ) 
    {
        counts[ index  ] = count;
    }

    @Override
    public int findSlot( int required, long timestamp ) 
    {
        this.timestamp = timestamp;
        // Example: with 8 slots and 10 required, size becomes 8 and is returned; slots past size
        // keep their old values.
        size = Math.min( candidates.length, required );
        for( int i = 0; i < size; i++ ) {
            counts[ i ] = 0;
            scores[ i ] = 0;
        }
        return size;
    }

    @Override
    public double getValueAt( int offset ) 
    {
        return scores[ offset ];
    }

    @Override
    public void setValue( int offset, double score ) 
    {
        scores[ offset ] = score;
    }

    @Override
    public void setThreshold( double rejection )
    {
        this.scale = rejection;
    }
    
    @Override
    public void  update( QualityIndicatorSnapshot snapshot )
    { 
        this.qualitySnapshot = snapshot;
        
    }
    
}
