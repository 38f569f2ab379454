/*
 * Renders one heatmap for one map with access points drawn on it, inside a numbered section. The
 * page break comes before the section, so the section always starts on a new page. The access
 * points are those that AccessPointListingUtil lists from the domain using the stored radio
 * specification. The domain's own access-point group is passed along with them.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;

public class HighThroughputSupportHeatmapReportElement extends ReportElement {

    private final Map map;
    private final SiteSurveyDomain domain;
    private final String heatmapTypeName;
    private final Specification<Radio> radiosToInclude;
    private final String sectionTitle;

    public HighThroughputSupportHeatmapReportElement(Map map,
                                                     SiteSurveyDomain domain,
                                                     String heatmapTypeName,
                                                     Specification<Radio> radiosToInclude,
                                                     String sectionTitle) {
        this.map = map;
        this.domain = domain;
        this.heatmapTypeName = heatmapTypeName;
        this.radiosToInclude = radiosToInclude;
        this.sectionTitle = sectionTitle;
    }

    @Override
    public void appendTo(ReportPresentationBuilder builder) {
        builder.newPage();
        builder.startSection(sectionTitle);
        // The heatmap type is identified only by its name string, and the specification decides
        // which radios' access points are listed.
        builder.appendHeatmapImageWithAccessPoints(map,
                AccessPointListingUtil.listAccessPoints(radiosToInclude, domain),
                domain.getMyAccessPointsGroup(),
                heatmapTypeName);
        builder.endSection();
    }

    @Override
    public int getNumberOfHeatmaps() {
        return 1;
    }

}
