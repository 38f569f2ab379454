/*
 * Checked exception for PDF handling that can carry a Reason, set only by the two constructors
 * that take one.
 */
package com.sellenia.sitesurvey.ui.pdf;

@SuppressWarnings("serial")
public class PDFException extends Exception {

    public enum Reason {

        UNDEFINED,
        IS_ENCRYPTED;

    }
  
    /**
     * Null unless a Reason constructor set it, so getContext() may return null rather than
     * UNDEFINED.
     */
    private Reason context;
    
    public PDFException() {
        super();
    }
    
    public PDFException(String message) {
        super(message);
    }
    
    public PDFException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public PDFException(Throwable cause) {
        super(cause);
    }
    
    public PDFException(Reason context) {
        super();
        this.context = context;
    }
    
    public PDFException(Reason context, String message) {
        super(message);
        this.context = context;
    }
    
    public Reason getContext() {
        return context;
    }
  
}
