/*
 * Orders project notes by creation time, earliest first. The comparison uses
 * getCreatedAtOrDefaultDate, so notes without a creation time are placed by the date that method
 * returns.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.note.Note;

import java.util.Comparator;

class ProjectNotesReportLoop$1
implements Comparator<Note> {
    final ProjectNotesReportLoop reportLoop;

    ProjectNotesReportLoop$1(ProjectNotesReportLoop projectNotesReportLoop) {
        this.reportLoop = projectNotesReportLoop;
    }

    @Override
    public int compare(Note note1, Note note2) {
        return note1.getCreatedAtOrDefaultDate().compareTo(note2.getCreatedAtOrDefaultDate());
    }
}
