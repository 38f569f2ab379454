/*
 * Answers the ModelInput queries by forwarding them to a replaceable delegate, and falls back to
 * zero sizes or null objects while that delegate is null.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.service.QuantityService;

public class DelegatingProvider implements AnalyzerHook, ModelInput
{

    /**
     * Not final: reset replaces it, and a null given to the constructor sends every getter to its
     * fallback until then.
     */
    ModelInput delegate;

    public DelegatingProvider(ModelInput filterBin)
    {
        this.delegate = filterBin;
    }
    
    public int getHeight() 
    {
        if (delegate != null)
        {
            return delegate.getHeight();
        }
        return 0;
    }

    public int getWidth() 
    {
        if (delegate != null)
        {
            return delegate.getWidth();
        }
        return 0;
    }

    public QuantityService getQuantityService() 
    {
        if (delegate != null)
        {
            return delegate.getQuantityService();
        }
        return null;
    }

    public SlotData getEntry(int index) 
    {
        if (delegate != null)
        {
            return delegate.getEntry(index);
        }
        return null;
    }

    public ParticleStore getModel()
    {
        if (delegate != null)
        {
            return delegate.getModel();
        }
        return null;
    }

    /**
     * Substitutes ModelInput.DEFAULT rather than null, so later calls reach that default instead
     * of the null fallbacks.
     */
    public void reset()
    {
        delegate  = ModelInput.DEFAULT;
        
    }

}
