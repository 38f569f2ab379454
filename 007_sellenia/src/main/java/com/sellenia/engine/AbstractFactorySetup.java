/*
 * Abstract base whose constructor accepts an ObjectFactorySetup but keeps nothing from it.
 */
package com.sellenia.engine;

import com.sellenia.factory.setup.ObjectFactorySetup;

public abstract class AbstractFactorySetup {

	public AbstractFactorySetup( ObjectFactorySetup setup ) {
	}

}
