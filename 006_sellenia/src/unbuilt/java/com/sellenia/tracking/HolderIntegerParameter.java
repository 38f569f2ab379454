package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterIntegerImp;

/**
 * Reads and writes holder.intValue directly; other users of the holder see changes at once.
 */
class HolderIntegerParameter extends FactoryParameterIntegerImp
{

    final SettingsHolder holder;

    HolderIntegerParameter(SettingsHolder holder, String name, int min,
        int max)
    {
        super(name, min, max);
        this.holder = holder;
    }
    
    public int getValue()
    {
        return holder.intValue;
    }

    public void setValue(int number)
    {
        holder.intValue = number;
    }
}
