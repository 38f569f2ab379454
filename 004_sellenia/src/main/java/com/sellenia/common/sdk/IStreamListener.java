package com.sellenia.common.sdk;

/**
 * Receives what an EStreamConnection reads, on its transfer thread.
 */
public interface IStreamListener {
	public void newResponse(EResponse pResponse);

	public void connectionClosed(Exception pReason);
}
