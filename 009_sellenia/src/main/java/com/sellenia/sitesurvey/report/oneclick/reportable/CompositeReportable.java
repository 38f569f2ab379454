/*
 * Declares access to sub-reportable names and the selection or deselection of sections by name.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import java.util.List;

public interface CompositeReportable {
    public List<String> getSubReportableNames();
    public void selected( String sectionName );
    public void deSelected( String sectionName );
}
