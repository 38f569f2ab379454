/*
 * Unit of work run against an ESP connection; waiting throws unless overridden, and discarding
 * does nothing by default.
 */
package com.sellenia.client.esp;

import com.sellenia.accesspoint.EspConnection;
import com.sellenia.accesspoint.EspProtocolException;

import java.io.IOException;

public interface EspTask {
	public abstract boolean handle(EspConnection endpoint)
			throws IOException, EspProtocolException;

	public default boolean waitUntilDone() {
		throw new RuntimeException("Waiting method not implemented");
	}

	public default void discarded() {
	}
}
