package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Iterator;
import java.util.List;

/**
 * A report loop over the throughput sessions of the surveys in the current context, in the order
 * they were recorded.
 */
public class ThroughputSessionReportLoop extends ReportLoop<ThroughputSession> {

    public static final String TYPE = "throughput-sessions";

    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;

    public ThroughputSessionReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<ThroughputSession> getIterator() {
        // Sessions have no filter attributes: the context alone selects them.
        return dataContext.getThroughputSessionsMatchingContext();
    }

    @Override
    protected void sort(List<ThroughputSession> sessions) {
        // Kept in recording order.
    }

    @Override
    protected void updateContext(ThroughputSession session) {
        dataContext.setThroughputSession(session);
    }
}
