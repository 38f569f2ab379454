/*
 * Checked exception with a message-only constructor and a fixed serial version.
 */
package com.sellenia.sitesurvey.ui;

public class StartInterruptedException
        extends Exception {
    private static final long serialVersionUID = 1L;

    public StartInterruptedException(String message) {
        super(message);
    }
}
