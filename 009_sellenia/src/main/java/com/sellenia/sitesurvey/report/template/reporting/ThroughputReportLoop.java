package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputWithSession;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A report loop over the single throughput measurements of the sessions in the current context,
 * sorted by start time.
 */
public class ThroughputReportLoop extends ReportLoop<ThroughputWithSession> {

    public static final String TYPE = "throughputs";

    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;

    public ThroughputReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<ThroughputWithSession> getIterator() {
        // Throughputs have no filter attributes: the context alone selects them.
        return dataContext.getThroughputsMatchingContext();
    }

    @Override
    protected void sort(List<ThroughputWithSession> throughputs) {
        // Collections.sort is stable, so throughputs that start together keep the session order.
        Collections.sort(throughputs, new Comparator<ThroughputWithSession>() {
            @Override
            public int compare(ThroughputWithSession t1, ThroughputWithSession t2) {
                return Long.compare(t1.getThroughput().getStartTime().asJavaUtilDate().getTime(),
                        t2.getThroughput().getStartTime().asJavaUtilDate().getTime());
            }
        });
    }

    @Override
    protected void updateContext(ThroughputWithSession throughput) {
        dataContext.setThroughput(throughput);
    }
}
