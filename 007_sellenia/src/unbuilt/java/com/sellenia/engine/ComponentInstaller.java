package com.sellenia.engine;

import com.sellenia.factory.ObjectFactoryService;

/**
 * This class installs Avalon service components.
 */
public class ComponentInstaller implements ServiceInstaller {

    public void install(ObjectFactoryService factoryService) {
        // The instance is not kept; only its constructor's side effects matter.
        new DefaultFilterCalculatorFactory(factoryService);
    }
}
