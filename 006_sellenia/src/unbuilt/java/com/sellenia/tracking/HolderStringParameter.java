package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterStringImp;

/**
 * Reads and writes holder.stringValue directly; other users of the holder see changes at once.
 */
class HolderStringParameter extends FactoryParameterStringImp
{

    final SettingsHolder holder;

    HolderStringParameter(SettingsHolder holder, String name,
        String defaultValue)
    {
        super(name, defaultValue);
        this.holder = holder;
    }
    
    public String getValue()
    {
        return holder.stringValue;
    }

    public void setValue(String newValue)
    {
        holder.stringValue = newValue;
    }
}
