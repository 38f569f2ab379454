/*
 * Unchecked exception that carries either a message or a wrapped cause, so callers need not
 * declare it.
 */
package com.sellenia.sitesurvey.ui.cad.jmx;

public class CadImportTestingAPIException extends RuntimeException {
    public CadImportTestingAPIException(final String msg) {
        super(msg);
    }

    public CadImportTestingAPIException(final Exception exception) {
        super(exception);
    }
}
