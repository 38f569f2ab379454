package com.sellenia.sitesurvey.scanner;

import java.net.SocketException;

/*
* This class prevents ElpScanner requiring explicit null checking for evey error descriptor use
* */

public class NullErrorHandler implements ErrorHandler {

	/**
	 * Holds no state, so one shared instance serves everyone. Every callback does nothing.
	 */
	public static final NullErrorHandler INSTANCE = new NullErrorHandler();

	public void handleBindFailed(final SocketException e) { }

	public void handleBindingSuccesfull() { }

	public void handleAckFailureBeforeRetry(final ElpScanner.AckSendStatus status) { }

	public void handleAckStatusAfterRetry(final ElpScanner.AckSendStatus status, final int acknowledgePacketSendTries) { }

	public void handleAckSuccess() { }

	public void handleDuplicateRejected() { }
	
}
