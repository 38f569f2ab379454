/*
 * Supplies the survey tracks that a "tracks" loop in a report template walks through. It turns the
 * template's include/exclude filter into one specification and asks the data context for the
 * tracks matching it. It orders those tracks by survey note name and sets each one as the data
 * context's current track. Because the data context is shared, what it reports depends on the last
 * track passed to updateContext.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;
import com.sellenia.sitesurvey.ui.survey.table.SurveyTrack;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TrackReportLoop extends ReportLoop<SurveyTrack> { 
    
    public static final String TYPE         = "tracks";
    public static final String FILTER_TYPE  = "type";

    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;
    
    public TrackReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<SurveyTrack> getIterator() {
        // The include side falls back to matching and the exclude side to not matching. A missing
        // filter, or a missing type entry on either side, therefore leaves that side neutral.
        InclusionExclusionFilterSpecification<SurveyTrack> spec = new InclusionExclusionFilterSpecification<>(
                new TrackFilter(this, filter == null ? null : filter.getInclude(), true),
                new TrackFilter(this, filter == null ? null : filter.getExclude(), false));
        return dataContext.getTracksMatchingContext(spec);
    }
    
    @Override
    protected void sort(List<SurveyTrack> tracks) {
        // Sorts the list in place by plain String comparison, so the order is case-sensitive:
        // "Zone" sorts before "attic".
        Collections.sort(tracks, new Comparator<SurveyTrack>() {
            @Override
            public int compare(SurveyTrack track1, SurveyTrack track2) {
                return track1.getSurvey().getSurveyNote().getName()
                        .compareTo(track2.getSurvey().getSurveyNote().getName());
            }
        });
    }

    @Override
    protected void updateContext(SurveyTrack track) {
        dataContext.setTrack(track);
    }
}
