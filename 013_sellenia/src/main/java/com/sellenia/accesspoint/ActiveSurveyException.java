/*
 * Checked exception carrying either a wrapped cause or a plain message.
 */
package com.sellenia.accesspoint;

public class ActiveSurveyException extends Exception {

	public ActiveSurveyException(Exception e) {
		super(e);
	}
	
	public ActiveSurveyException(String message) {
		super(message);
	}
}
