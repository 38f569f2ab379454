/*
 * Unchecked exception for spectrum analyzer failures, so callers need not declare or catch it.
 * Each constructor passes its arguments straight to the matching RuntimeException constructor, so
 * message, cause, suppression and stack-trace options behave as the standard ones do.
 */
package com.sellenia.client.esp;

public class SpectrumAnalyzerException extends RuntimeException {

    /**
     * A fixed serialization id keeps serialized instances readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = -7660758256955717388L;

    public SpectrumAnalyzerException() {
    }

    public SpectrumAnalyzerException(String message) {
        super(message);
    }

    public SpectrumAnalyzerException(Throwable cause) {
        super(cause);
    }

    public SpectrumAnalyzerException(String message, Throwable cause) {
        super(message, cause);
    }

    public SpectrumAnalyzerException(String message,
                                     Throwable cause,
                                     boolean enableSuppression,
                                     boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
