/*
 * Report element that adds one image of a map with its access points. It passes the map, the
 * my-access-points group and the row-number map straight to addAccessPointsImage, so the drawn
 * labels can use the same numbers as the tables.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.survey.model.map.Map;

public class AccessPointsWithMapImageReportElement extends ReportElement {

    private final Map map;
    private final AccessPointsGroup myAps;
    private final java.util.Map<CompositeAccessPoint, Integer> accessPointRowNumbers;

    public AccessPointsWithMapImageReportElement(Map map, AccessPointsGroup myAps, java.util.Map<CompositeAccessPoint, Integer> accessPointRowNumbers) {
        this.map = map;
        this.myAps = myAps;
        this.accessPointRowNumbers = accessPointRowNumbers;
    }

    @Override
    public void appendTo(ReportPresentationBuilder builder) {
        builder.addAccessPointsImage(map, myAps, accessPointRowNumbers);
    }

}
