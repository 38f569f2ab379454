/*
 * Callback contract for reporting edited survey-level and project-level note content.
 */
package com.sellenia.sitesurvey.ui.note;

public interface NotesUpdateListener {

    void surveyNoteUpdated(String content);

    void projectNoteUpdated(String id, String title, String content, String source);

}
