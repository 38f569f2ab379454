package com.sellenia.factory;

import com.sellenia.factory.setup.ObjectFactorySetup;

/**
* Factory with parameters.
*/
public interface ParametrizableObjectFactory extends ObjectFactory {
    /**
    * Returns associated factory setup.
    */
    public ObjectFactorySetup getFactorySetup();
}
