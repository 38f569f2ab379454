/*
 * Orders notes by creation time, earliest first, comparing the values returned by
 * getCreatedAtOrDefaultDate.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.note.Note;

import java.util.Comparator;

class NoteReportLoop$1
implements Comparator<Note> {
    final NoteReportLoop reportLoop;

    NoteReportLoop$1(NoteReportLoop noteReportLoop) {
        this.reportLoop = noteReportLoop;
    }

    @Override
    public int compare(Note note1, Note note2) {
        return note1.getCreatedAtOrDefaultDate().compareTo(note2.getCreatedAtOrDefaultDate());
    }
}
