/*
 * Report loop that walks ESSIDs in collated order. For each ESSID it sets the data context's
 * current ESSID before the loop body is rendered. The ESSIDs come from the data context, limited
 * by the tag segment and by an include/exclude pair of EssidFilter objects built from the
 * template's filter. That pair is also built, through the static essidFilter method, by the
 * networks loop.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EssidReportLoop extends ReportLoop<String> {

    public static final String TYPE = "essids";

    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;

    public EssidReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<String> getIterator() {
        // Each call builds a fresh include/exclude specification from the template filter, then
        // asks the context for the ESSIDs that fit both the segment and that specification.
        return dataContext.getEssidsMatchingContext(tagSeg, essidFilter(dataContext, filter));
    }

    /**
     * The template filter's selection of ESSIDs, also used by the networks loop.
     */
    static InclusionExclusionFilterSpecification<String> essidFilter(DataContext dataContext, DocxFilter filter) {
        Map<String, String> include = filter == null ? null : filter.getInclude();
        Map<String, String> exclude = filter == null ? null : filter.getExclude();
        // A null filter gives null maps on both sides. The include EssidFilter then matches every
        // ESSID, and the exclude one matches none.
        return new InclusionExclusionFilterSpecification<String>(new EssidFilter(dataContext, include, true), new EssidFilter( dataContext, exclude, false));
    }

    @Override
    protected void sort(List<String> items) {
        // Collator.getInstance() uses the default locale's collation rules, so the order follows
        // that locale and is not a raw char-by-char String order.
        items.sort(Collator.getInstance());
    }

    @Override
    protected void updateContext(String item) {
        dataContext.setEssid(item);
    }

}
