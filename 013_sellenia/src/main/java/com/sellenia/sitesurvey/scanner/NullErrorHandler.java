/*
 * ErrorHandler whose callbacks all do nothing; its shared INSTANCE is ElpScanner's default, so
 * reports are discarded until setErrorHandler installs another handler.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.sitesurvey.scanner.ElpScanner.AckSendStatus;

import java.net.SocketException;

public class NullErrorHandler implements ErrorHandler {

    public static final NullErrorHandler INSTANCE = new NullErrorHandler();

    public void handleAckFailureBeforeRetry(AckSendStatus ackSendStatus) {
    }

    public void handleAckStatusAfterRetry(AckSendStatus ackSendStatus, int numRetries) {
    }

    public void handleBindFailed(SocketException ex) {

    }

    public void handleAckSuccess() {
    }

    public void handleDuplicateRejected() {
    }

    public void handleBindingSuccesfull() {
    }

}
