/*
 * Checked exception with the usual Exception constructors; ToolSystemProxy throws it when its
 * static ToolSystem is read before being set.
 */
package com.sellenia.sitesurvey.ui.map;

public class UninitialisedClassVariableException extends Exception
{

	private static final long serialVersionUID = 4698260006686584813L;

	public UninitialisedClassVariableException()
	{
	}

	/**
	 * Passes the suppression and stack-trace flags straight to Exception.
	 */
	public UninitialisedClassVariableException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
	{
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public UninitialisedClassVariableException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public UninitialisedClassVariableException(Throwable cause)
	{
		super(cause);
	}

	public UninitialisedClassVariableException(String message)
	{
		super(message);
	}

}
