/*
 * Callback contract for reporting socket bind results, acknowledgement send outcomes before and
 * after retries, and rejected duplicates; NullErrorHandler implements every callback as a no-op.
 */
package com.sellenia.sitesurvey.scanner;

import java.net.SocketException;

public interface ErrorHandler {

    void handleBindFailed(SocketException e);

    void handleBindingSuccesfull();

    void handleAckSuccess();

    void handleAckFailureBeforeRetry(ElpScanner.AckSendStatus status);

    void handleAckStatusAfterRetry(ElpScanner.AckSendStatus status, int acknowledgePacketSendTries);

    void handleDuplicateRejected();

}
