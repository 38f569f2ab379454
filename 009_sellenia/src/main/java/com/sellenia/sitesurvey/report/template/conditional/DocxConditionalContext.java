/*
 * Bundles what every condition's matches call needs. The data context supplies the surveys,
 * floors, interferers and domain objects in scope, and the loop factory builds the item loops used
 * for counting.
 */
package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.report.template.reporting.DataContext;
import com.sellenia.sitesurvey.report.template.reporting.ReportLoopFactory;

public class DocxConditionalContext {

    private final DataContext dataContext;
    private final ReportLoopFactory reportLoopFactory;

    public DocxConditionalContext(DataContext dataContext, ReportLoopFactory reportLoopFactory) {
        this.dataContext = dataContext;
        this.reportLoopFactory = reportLoopFactory;
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    public ReportLoopFactory getReportLoopFactory() {
        return reportLoopFactory;
    }
}
