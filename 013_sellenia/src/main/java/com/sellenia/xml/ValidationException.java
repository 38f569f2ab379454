/*
 * Checked exception carrying either a text message or a wrapped cause.
 */
package com.sellenia.xml;

public class ValidationException extends Exception {
    public ValidationException(String msg) {
        super(msg);
    }
    
    /**
     * The cause's toString becomes the message, or null if the cause is null.
     */
    public ValidationException(Exception ex) {
        super(ex);
    }
}
