/*
 * Yields the notes matching the tag segment's context, filtered by an include and an exclude
 * NoteFilter from the template's filter. It sorts them oldest first and sets each one as the
 * current note on the DataContext.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class NoteReportLoop extends ReportLoop<Note> {
    public static final String TYPE = "notes";

    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;

    public NoteReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<Note> getIterator() {
        // A null template filter gives both NoteFilters no criteria, so the include one accepts
        // every note and the exclude one rejects none.
        return dataContext.getNotesMatchingContext(tagSeg,
                new InclusionExclusionFilterSpecification<>(
                        new NoteFilter(dataContext, filter == null ? null : filter.getInclude(), true),
                        new NoteFilter(dataContext, filter == null ? null : filter.getExclude(), false)));
    }

    @Override
    protected void sort(List<Note> list) {
        Collections.sort(list, new Comparator<Note>() {
            @Override
            public int compare(Note o1, Note o2) {
                // Ascending by getCreatedAtOrDefaultDate; Collections.sort is stable, so notes
                // with equal dates keep their iterator order.
                return o1.getCreatedAtOrDefaultDate().compareTo(o2.getCreatedAtOrDefaultDate());
            }
        });
    }

    @Override
    protected void updateContext(Note value) {
        dataContext.setNote(value);
    }

}
