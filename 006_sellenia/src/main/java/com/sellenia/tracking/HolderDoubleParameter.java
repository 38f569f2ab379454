package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

/**
 * Reads and writes holder.lineWidth directly, with no conversion between the getter and the
 * setter.
 */
class HolderDoubleParameter extends FactoryParameterDoubleImp
{

    final RouteMovieSetup holder;

    HolderDoubleParameter(RouteMovieSetup holder, String name, double min,
        double max)
    {
        super(name, min, max);
        this.holder = holder;
    }
    
    public double getValue()
    {
        return holder.lineWidth;
    }

    @Override
    public void setValue(double number)
    {
        holder.lineWidth = number;
    }
}
