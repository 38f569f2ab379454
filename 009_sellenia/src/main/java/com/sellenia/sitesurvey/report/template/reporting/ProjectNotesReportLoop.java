/*
 * Yields the project notes from the DataContext, with no segment context or filter. It sorts them
 * oldest first by getCreatedAtOrDefaultDate and sets each one as the current note through the same
 * setNote used by the notes loop.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.note.Note;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ProjectNotesReportLoop extends ReportLoop<Note> {

    public static final String TYPE = "project-notes";

    private DataContext dataContext;

    public ProjectNotesReportLoop(DataContext dataContext) {
        this.dataContext = dataContext;
    }

    @Override
    protected Iterator<Note> getIterator() {
        // No filtering here: every note the DataContext returns is kept.
        return dataContext.getProjectNotes();
    }

    @Override
    protected void sort(List<Note> list) {
        Collections.sort(list, new Comparator<Note>() {
            @Override
            public int compare(Note o1, Note o2) {
                return o1.getCreatedAtOrDefaultDate().compareTo(o2.getCreatedAtOrDefaultDate());
            }
        });
    }

    @Override
    protected void updateContext(Note value) {
        dataContext.setNote(value);
    }

}
