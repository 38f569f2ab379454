/*
 * Supplies the handles for a survey's polyline by building a new handle candidate on each call,
 * passing along the command history that the handles are created with.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.survey.SurveyPolyLineHandleCandidate;
import com.sellenia.support.CommandHistory;

import java.util.Iterator;

public class SurveyPolyLineHandleFactory implements HandleFactory<Survey> {
	
	private final CommandHistory commandExecutor;

	public SurveyPolyLineHandleFactory(CommandHistory commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

	@Override
	public Iterator<Handle> create(Survey model) {
		return new SurveyPolyLineHandleCandidate(model, commandExecutor).createHandles();
	}
}
