/*
 * Declares the factory of actions the survey list offers for a selection of track rows. Each
 * create method builds one action for the given rows, and getActions returns those available for
 * that selection.
 */
package com.sellenia.sitesurvey.ui.survey.table;

import java.util.List;

import com.sellenia.sitesurvey.ui.survey.table.SurveyListUiActionsImpl.SurveyListUiAction;

public interface SurveyListUiActions {

	SurveyListUiAction createInspectAction(List<SurveyListUiTrack> selected);

	SurveyListUiAction createSetTrackFlagAction(List<SurveyListUiTrack> selected, boolean newValue, boolean multiSelect);

	SurveyListUiAction createDeleteTrackAction(List<SurveyListUiTrack> selected);

	SurveyListUiAction createEditNoteAction(List<SurveyListUiTrack> selected);

	List<SurveyListUiAction> getActions(List<SurveyListUiTrack> selected);

}
