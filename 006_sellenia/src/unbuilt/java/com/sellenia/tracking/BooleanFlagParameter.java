package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterBooleanImp;

/**
 * Reads and writes holder.flag directly, separate from holder.secondFlag.
 */
class BooleanFlagParameter extends FactoryParameterBooleanImp
{

    final SettingsHolder holder;

    BooleanFlagParameter(SettingsHolder holder,
        String name)
    {
        super(name);
        this.holder = holder;
    }
    
    public boolean getValue()
    {
        return holder.flag;
    }

    public void setValue(boolean newValue)
    {
        holder.flag = newValue;
    }
}
