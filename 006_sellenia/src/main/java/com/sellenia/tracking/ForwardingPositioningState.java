package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityID;

/**
 * Forwards quantity IDs and the model to a source. A null source makes both calls return null.
 */
public class ForwardingPositioningState implements AnalyzerHook, QuantityIdSource 
{
    
    private QuantityIdSource source;
    
    
    public ForwardingPositioningState( QuantityIdSource  lm ) 
    {
        this.source = lm;
    }
    

    @Override
    public QuantityID[] getQuantityIds( int mode ) 
    {
        if(source != null) { 
            return source.getQuantityIds( mode );
        }
        return null;
    }
    
    
    @Override
    public ParticleStore getModel() 
    {
        if(source != null) { 
            return source.getModel();
        }
        return null;
    }


    /**
     * Replaces the forwarded source with the empty one.
     */
    @Override
    public void reset() 
    {
        // After reset, calls forward to QuantityIdSource.DEFAULT_SOURCE instead of returning null.
        source = QuantityIdSource.DEFAULT_SOURCE;
    }


}
