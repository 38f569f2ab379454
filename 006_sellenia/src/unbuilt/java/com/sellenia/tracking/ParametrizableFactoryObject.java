package com.sellenia.tracking;

import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.factory.setup.ParametrizableObject;

/**
 * Parametrizable object that exposes the factory setup 
 * it was created with
 */
public class ParametrizableFactoryObject
    extends AbstractTextExporter
    implements ParametrizableObject 
{
    private FactorySetupConfig setup;

    public ParametrizableFactoryObject( FactorySetupConfig config ) 
    {
        this.setup=config;
    } 
    
    /**
     * Returns the config given to the constructor as is, not a copy.
     */
    public ObjectFactorySetup getFactorySetup() 
    {
        return setup;
    }
}
