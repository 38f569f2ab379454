/*
 * Report loop over picture notes. getIterator builds an inclusion/exclusion specification from the
 * tag's filter and asks the data context for picture notes matching both it and the tag segment.
 * sort orders the notes by the X coordinate of their position. updateContext stores each note in
 * the shared data context so nested tags read it.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PictureNoteReportLoop
extends ReportLoop<PictureNote> {
    public static final String TYPE = "picture-notes";
    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;

    public PictureNoteReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<PictureNote> getIterator() {
        // With no settings, the include side accepts everything and the exclude side rejects
        // everything. A null DocxFilter gives null maps, which PictureNoteFilter treats as having
        // no settings.
        InclusionExclusionFilterSpecification<PictureNote> specification = new InclusionExclusionFilterSpecification<PictureNote>(new PictureNoteFilter(this.dataContext, this.filter == null ? null : this.filter.getInclude(), true), new PictureNoteFilter(this.dataContext, this.filter == null ? null : this.filter.getExclude(), false));
        return this.dataContext.getPictureNotesMatchingContext(this.tagSeg, specification);
    }

    @Override
    protected void sort(List<PictureNote> pictureNotes) {
        Collections.sort(pictureNotes, new Comparator<PictureNote>() {
            @Override
            public int compare(PictureNote o1, PictureNote o2) {
                // Ascending by X only; Collections.sort is stable, so notes with equal X keep
                // their incoming order.
                return o1.getPosition().getPoint().getX().compareTo(o2.getPosition().getPoint().getX());
            }
        });
    }

    @Override
    protected void updateContext(PictureNote pictureNote) {
        this.dataContext.setPictureNote(pictureNote);
    }
}
