/*
 * Unchecked exception that ODAExecutorUtil throws when an ODA task is interrupted, fails or times
 * out.
 */
package com.sellenia.sitesurvey.ui.cad;

public class ODAExecutorException extends RuntimeException {

    public ODAExecutorException(String message) {
        super(message);
    }

    public ODAExecutorException(String message, Throwable cause) {
        super(message, cause);
    }

}
