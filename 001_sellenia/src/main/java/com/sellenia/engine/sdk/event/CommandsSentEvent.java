package com.sellenia.engine.sdk.event;

/**
 * The commands queued for a device were sent to it (COMMANDSSENT).
 */
public interface CommandsSentEvent extends EngineEvent {

	/**
	 * True if the device acknowledged the commands.
	 */
	public boolean getSuccess();
}
