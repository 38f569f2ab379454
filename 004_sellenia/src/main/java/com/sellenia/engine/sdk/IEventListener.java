package com.sellenia.engine.sdk;

/**
 * The older listener for events: each event arrives as one Event.
 *
 * @deprecated use com.sellenia.engine.sdk.event.IEngineEventListener
 */
public interface IEventListener {

	public void newEvent(Event pEvent);

	public void connectionClosed(Exception pReason);
}
