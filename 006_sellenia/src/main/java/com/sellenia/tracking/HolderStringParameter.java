package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterStringImp;

/**
 * Reads and writes holder.initialContextStateFile directly; other users of the holder see changes at once.
 */
class HolderStringParameter extends FactoryParameterStringImp
{

    final RouteMovieSetup holder;

    HolderStringParameter(RouteMovieSetup holder, String name,
        String defaultValue)
    {
        super(name, defaultValue);
        this.holder = holder;
    }
    
    public String getValue()
    {
        return holder.initialContextStateFile;
    }

    public void setValue(String newValue)
    {
        holder.initialContextStateFile = newValue;
    }
}
