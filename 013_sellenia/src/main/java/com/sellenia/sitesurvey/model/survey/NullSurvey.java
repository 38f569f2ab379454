/*
 * Provides one shared survey with an empty name and the null recording, available only through
 * getInstance.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.sitesurvey.model.survey.recording.NullRecording;

public class NullSurvey extends Survey {

	private static final Survey INSTANCE = new NullSurvey();
	
	private NullSurvey() {
		super("", NullRecording.getInstance());
	}
	
	public static Survey getInstance() {
		return INSTANCE;
	}
	
}
