package com.sellenia.x;

import com.sellenia.factory.ObjectFactoryService;

/**
 * A plugin of the positioning system factory: adds or replaces factories before the configuration
 * is read (see PositioningSystemFactory.loadPlugins).
 */
public interface xp {

	void a(ObjectFactoryService factoryService);
}
