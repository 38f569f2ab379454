/*
 * Base for report parts; the heatmap count is zero unless a subclass overrides it.
 */
package com.sellenia.sitesurvey.report;

public abstract class ReportElement {

    public abstract void appendTo(ReportPresentationBuilder builder);

    public int getNumberOfHeatmaps() {
        return 0;
    }

}
