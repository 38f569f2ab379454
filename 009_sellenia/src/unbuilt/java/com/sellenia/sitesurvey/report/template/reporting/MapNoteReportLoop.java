/*
 * Yields the picture-note containers matching the tag segment's context, filtered by include and
 * exclude MapNoteFilters from the template's filter. It orders them by ascending x coordinate of
 * their position and sets each one as the current picture note on the DataContext.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MapNoteReportLoop extends ReportLoop<MapNoteContainer> {

    public static final String TYPE = "picture-notes";

    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;

    public MapNoteReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<MapNoteContainer> getIterator() {
        return dataContext.getMapNotesMatchingContext(tagSeg,
                new InclusionExclusionFilterSpecification<>(
                        new MapNoteFilter(dataContext, filter == null ? null : filter.getInclude(), true),
                        new MapNoteFilter(dataContext, filter == null ? null : filter.getExclude(), false)));
    }

    @Override
    protected void sort(List<MapNoteContainer> list) {
        Collections.sort(list, new Comparator<MapNoteContainer>() {

            @Override
            public int compare(MapNoteContainer o1, MapNoteContainer o2) {
                // Only x is compared, so notes at x 12.5 and 40.0 sort in that order whatever
                // their y. Equal x keeps iterator order since Collections.sort is stable, and
                // Double.compare puts -0.0 before 0.0 and NaN last.
                return Double.compare(o1.getPosition().getPoint().getX(), o2.getPosition().getPoint().getX());
            }
        });
    }

    @Override
    protected void updateContext(MapNoteContainer value) {
        dataContext.setPictureNote(value);
    }

}
