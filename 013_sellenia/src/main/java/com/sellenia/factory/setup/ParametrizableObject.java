/*
 * Implemented by objects that expose the ObjectFactorySetup holding their parameters.
 */
package com.sellenia.factory.setup;

public interface ParametrizableObject {
    ObjectFactorySetup getFactorySetup();
}
