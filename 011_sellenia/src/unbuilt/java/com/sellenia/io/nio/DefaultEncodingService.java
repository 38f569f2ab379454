/*
 * Maps encoding names to their factories, and every call locks the map. Registering a name again
 * replaces its factory, and an unknown name yields null.
 */
package com.sellenia.io.nio;

import java.util.HashMap;

public class DefaultEncodingService implements EncodingService {
	private HashMap factories = new HashMap();

	public void register(String encoding, EncodingFactory factory)
	{
		synchronized (factories) {
			factories.put(encoding, factory);
		}
	}

	public void unregister(String encoding)
	{
		synchronized (factories) {
			factories.remove(encoding);
		}
	}

	public EncodingFactory getEncoding(String encoding)
	{
		synchronized (factories) {
			return (EncodingFactory) factories.get(encoding);
		}
	}
}
