/*
 * Callbacks for changes to access point, survey or project notes, each identified by id.
 */
package com.sellenia.sitesurvey.ui.note;

public interface NotesUpdateListener {

    void accessPointNoteUpdated(String accessPointId);

    void surveyNoteUpdated(String surveyId);

    void projectNoteUpdated(String projectId, String textFieldContents, String userName, String measurementId);
}
