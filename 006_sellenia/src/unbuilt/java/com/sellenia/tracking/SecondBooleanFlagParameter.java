package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterBooleanImp;

/**
 * Reads and writes holder.secondFlag directly, separate from holder.flag.
 */
class SecondBooleanFlagParameter extends FactoryParameterBooleanImp
{

    final SettingsHolder holder;

    SecondBooleanFlagParameter(SettingsHolder holder,
        String name)
    {
        super(name);
        this.holder = holder;
    }
    
    public boolean getValue()
    {
        return holder.secondFlag;
    }

    public void setValue(boolean newValue)
    {
        holder.secondFlag = newValue;
    }
}
