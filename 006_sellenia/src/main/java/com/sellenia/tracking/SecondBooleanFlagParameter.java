/*
 * Adapts the useCustomers field of a RouteMovieSetup to the boolean factory parameter interface,
 * keeping no value itself, so reads and writes go to the shared holder.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterBooleanImp;

/**
 * Reads and writes holder.useCustomers directly, separate from holder.createRouteMovie.
 */
class SecondBooleanFlagParameter extends FactoryParameterBooleanImp
{

    final RouteMovieSetup holder;

    SecondBooleanFlagParameter(RouteMovieSetup holder,
        String name)
    {
        super(name);
        this.holder = holder;
    }
    
    public boolean getValue()
    {
        return holder.useCustomers;
    }

    public void setValue(boolean newValue)
    {
        holder.useCustomers = newValue;
    }
}
