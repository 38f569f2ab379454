/*
 * Loops over survey bookmarks for the "survey-bookmarks" template type. It asks the data context
 * for bookmarks matching the tag segment and an include/exclude filter pair, orders them by map
 * name and then by time point, and makes each the context's current bookmark as the loop advances.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SurveyBookmarkReportLoop extends ReportLoop<SurveyBookmark> {

    public static final String TYPE = "survey-bookmarks";
    
    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;

    public SurveyBookmarkReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<SurveyBookmark> getIterator() {
        // The include side is built with matchByDefault true and the exclude side with false, so a
        // missing filter, or one without a band entry, narrows nothing on the include side and
        // drops nothing on the exclude side.
        return this.dataContext.getSurveyBookmarksMatchingContext(this.tagSeg,
                new InclusionExclusionFilterSpecification<>(
                new SurveyBookmarkFilter(this.dataContext, this.filter == null ? null : this.filter.getInclude(), true), 
                new SurveyBookmarkFilter(this.dataContext, this.filter == null ? null : this.filter.getExclude(), false)));
    }

    @Override
    protected void updateContext(SurveyBookmark elem) {
        // ReportLoop.next also calls this with null once the list is exhausted.
        this.dataContext.setSurveyBookmark(elem);
    }

    @Override
    protected void sort(List<SurveyBookmark> elements) {
        Collections.sort(elements, new Comparator<SurveyBookmark>() {
            @Override
            public int compare(SurveyBookmark sm1, SurveyBookmark sm2) {
                // The map name decides first; bookmarks on the same map are ordered by their time
                // point.
                int result = sm1.getPosition().getMap().getName().compareTo(sm2.getPosition().getMap().getName());
                if (result != 0) {
                    return result;
                } else {
                    return sm1.getTimePoint().compareTo(sm2.getTimePoint());
                }
            }
        });
    }

}
