/*
 * Checked exception for a failed scan, carrying an optional message and cause through the standard
 * exception constructors.
 */
package com.sellenia.client;

public class ScanFailedException extends Exception
{
    private static final long serialVersionUID = 2756568918335416871L;

    public ScanFailedException()
    {
        super();
    }

    public ScanFailedException(String message, Throwable cause)
    {
        super( message, cause );
    }

    public ScanFailedException(String message)
    {
        super( message );
    }

    public ScanFailedException(Throwable cause)
    {
        super( cause );
    }

    /**
     * Prints both parts, so the no-argument constructor yields "Message: null, Cause: null".
     */
    @Override
    public String toString()
    {
        return "Message: " + getMessage() + ", Cause: " + getCause();
    }
}
