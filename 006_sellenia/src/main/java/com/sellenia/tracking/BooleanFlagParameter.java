/*
 * Adapts the createRouteMovie field of one RouteMovieSetup to the boolean factory parameter
 * interface; the parameter keeps no value of its own, so every read and write lands on the holder
 * passed in.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterBooleanImp;

/**
 * Reads and writes holder.createRouteMovie directly, separate from holder.useCustomers.
 */
class BooleanFlagParameter extends FactoryParameterBooleanImp
{

    final RouteMovieSetup holder;

    BooleanFlagParameter(RouteMovieSetup holder,
        String name)
    {
        super(name);
        this.holder = holder;
    }
    
    public boolean getValue()
    {
        return holder.createRouteMovie;
    }

    public void setValue(boolean newValue)
    {
        holder.createRouteMovie = newValue;
    }
}
