/*
 * Heatmap report element for the associated-access-point heatmap: it keeps the base element's
 * handling but replaces the body with the builder's dedicated associated-access-point heatmap for
 * its map.
 */
package com.sellenia.sitesurvey.report.connectivity;

import com.sellenia.sitesurvey.heatmap.type.AssociatedAccessPointHeatmapType;
import com.sellenia.sitesurvey.report.HeatmapReportElement;
import com.sellenia.sitesurvey.report.ReportPresentationBuilder;
import com.sellenia.survey.model.map.Map;

public class AssociatedAccessPointHeatmapReportElement extends HeatmapReportElement {

    public AssociatedAccessPointHeatmapReportElement(Map map) {
        // Registers under the same name that ConnectivityReportElement checks when it picks this
        // subclass.
        super(AssociatedAccessPointHeatmapType.NAME, map); 
    }
    
    @Override
    protected void appendBody(ReportPresentationBuilder builder) {
        builder.appendAssociatedAccessPointHeatmap(getMap());
    }

}
