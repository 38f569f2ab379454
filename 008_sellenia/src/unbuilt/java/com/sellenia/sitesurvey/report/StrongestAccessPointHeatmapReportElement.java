/*
 * Report element for the strongest access point heatmap of one map. It appends the heatmap image
 * for the domain's own access points group, then a table built from the annotations that image
 * step returns, so the table must come after the image.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.heatmap.type.StrongestAccessPointHeatmapType;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.survey.model.map.Map;

public class StrongestAccessPointHeatmapReportElement extends HeatmapReportElement {

    private final SiteSurveyDomain domain;

    public StrongestAccessPointHeatmapReportElement(Map map, SiteSurveyDomain domain) {
        super(StrongestAccessPointHeatmapType.NAME, map);
        this.domain = domain;
    }

    @Override
    protected void appendBody(ReportPresentationBuilder builder) {
        AccessPointAnnotations apAnnotations = builder.appendStrongestAccessPointHeatmap(getMap(),
                domain.getMyAccessPointsGroup());

        new StrongestAccessPointsHeatmapTable(apAnnotations, getMap()).appendTo(builder);
    }
}
