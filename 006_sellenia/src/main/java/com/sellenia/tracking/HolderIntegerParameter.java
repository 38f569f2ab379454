package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterIntegerImp;

/**
 * Reads and writes holder.imageIntervalS directly; other users of the holder see changes at once.
 */
class HolderIntegerParameter extends FactoryParameterIntegerImp
{

    final RouteMovieSetup holder;

    HolderIntegerParameter(RouteMovieSetup holder, String name, int min,
        int max)
    {
        super(name, min, max);
        this.holder = holder;
    }
    
    public int getValue()
    {
        return holder.imageIntervalS;
    }

    public void setValue(int number)
    {
        holder.imageIntervalS = number;
    }
}
