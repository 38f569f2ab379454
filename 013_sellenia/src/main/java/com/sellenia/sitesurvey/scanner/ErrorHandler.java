/*
 * Callbacks through which ElpScanner reports binding results, acknowledgement outcomes before and
 * after retries, and rejected duplicate packets.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.sitesurvey.scanner.ElpScanner.AckSendStatus;

import java.net.SocketException;

public interface ErrorHandler {

    void handleBindFailed(SocketException ex);

    void handleBindingSuccesfull();

    void handleAckSuccess();

    void handleAckFailureBeforeRetry(AckSendStatus ackSendStatus);

    /**
     * numRetries counts resends after the first attempt, from 0 to MAX_ACK_RETRIES.
     */
    void handleAckStatusAfterRetry(AckSendStatus ackSendStatus, int numRetries);

    void handleDuplicateRejected();

}
