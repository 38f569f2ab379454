package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

/**
 * Reads and writes holder.doubleValue directly, with no conversion between the getter and the
 * setter.
 */
class HolderDoubleParameter extends FactoryParameterDoubleImp
{

    final SettingsHolder holder;

    HolderDoubleParameter(SettingsHolder holder, String name, double min,
        double max)
    {
        super(name, min, max);
        this.holder = holder;
    }
    
    public double getValue()
    {
        return holder.doubleValue;
    }

    @Override
    public void setValue(double number)
    {
        holder.doubleValue = number;
    }
}
