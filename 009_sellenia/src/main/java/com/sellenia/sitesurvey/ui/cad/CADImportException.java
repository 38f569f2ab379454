/*
 * Checked exception whose four constructors only pass the message and cause on to Exception, so
 * callers must declare or catch it.
 */
package com.sellenia.sitesurvey.ui.cad;

public class CADImportException extends Exception {

    public CADImportException() {
    }

    public CADImportException( String msg ) {
        super(msg);
    }

    public CADImportException( String msg, Throwable t ) {
        super(msg,t);
    }

    public CADImportException( Throwable t ) {
        super(t);
    }

}
