/*
 * Yields the note images matching the tag segment's context, with no template filter and no
 * reordering, and sets each one as the current note image on the DataContext.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;

import java.util.Iterator;
import java.util.List;

public class NoteImagesReportLoop extends ReportLoop<Image> {

    public static final String TYPE = "note-images";

    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;

    public NoteImagesReportLoop(DocxTagSegment tagSeg, DataContext dataContext) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
    }

    @Override
    protected Iterator<Image> getIterator() {
        // Unlike the notes loop, no DocxFilter is taken, so the second argument is null.
        return dataContext.getNoteImagesMatchingContext(tagSeg, null);
    }

    @Override
    protected void sort(List<Image> list) {
    }

    @Override
    protected void updateContext(Image value) {
        dataContext.setNoteImage(value);
    }

}
