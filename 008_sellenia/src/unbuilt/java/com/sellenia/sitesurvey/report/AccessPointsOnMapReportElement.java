/*
 * Report section that lists the access points on one map. appendTo opens a section with a title
 * fixed at construction, hands the simulated and measured tables to
 * AccessPointTablesReportElement, and closes the section. The row-number map is passed through so
 * the numbers in these tables match those used elsewhere for the same access points. Two factories
 * build the title from a "my" or an "other" message format filled with the map's name.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;
import java.util.List;

public class AccessPointsOnMapReportElement extends ReportElement {

    private final Map map;
    private final List<CompositeAccessPoint> mySimulatedAccessPoints;
    private final List<CompositeAccessPoint> myMeasuredAccessPoints;
    private final java.util.Map<CompositeAccessPoint, Integer> accessPointRowNumbers;
    private final String sectionTitle;

    public AccessPointsOnMapReportElement(Map map, List<CompositeAccessPoint> mySimulatedAccessPoints, List<CompositeAccessPoint> myMeasuredAccessPoints,
        java.util.Map<CompositeAccessPoint, Integer> accessPointRowNumbers, String sectionTitle ) {
        this.map = map;
        this.mySimulatedAccessPoints = mySimulatedAccessPoints;
        this.myMeasuredAccessPoints = myMeasuredAccessPoints;
        this.accessPointRowNumbers = accessPointRowNumbers;
        this.sectionTitle = sectionTitle;
    }


    @Override
    public void appendTo(ReportPresentationBuilder builder) {
        // startSection and endSection bracket the table output so the tables land inside this
        // section; the two calls must stay paired.
        builder.startSection(sectionTitle);
        buildAccessPointsTables(builder, mySimulatedAccessPoints, myMeasuredAccessPoints, accessPointRowNumbers );
        builder.endSection();
    }

    private void buildAccessPointsTables(ReportPresentationBuilder builder, List<CompositeAccessPoint> simulatedAccessPoints, List<CompositeAccessPoint> measuredAccessPoints, java.util.Map<CompositeAccessPoint,Integer> apRowNumbers ) {
        // A new tables element is built on each append and reads the stored lists as they are at
        // that moment.
        new AccessPointTablesReportElement( simulatedAccessPoints, measuredAccessPoints, apRowNumbers, map ).appendTo( builder );
    }
    
    public static AccessPointsOnMapReportElement createForMyAps(Map map, List<CompositeAccessPoint> mySimulatedAccessPoints, List<CompositeAccessPoint> myMeasuredAccessPoints, java.util.Map<CompositeAccessPoint, Integer> accessPointRowNumbers) {
        String mySectionFormat = Messages.getString("AccessPointsReportElement.mySectionTitleFormat");
        String mySectionTitle = MessageFormat.format(mySectionFormat, map.getName());
        return new AccessPointsOnMapReportElement(map, mySimulatedAccessPoints, myMeasuredAccessPoints, accessPointRowNumbers, mySectionTitle);
    }
    
    /**
     * Receives the simulated and measured lists of the other access points despite its parameter
     * names; only the title format differs from createForMyAps.
     */
    public static AccessPointsOnMapReportElement createForOtherAps(Map map, List<CompositeAccessPoint> mySimulatedAccessPoints, List<CompositeAccessPoint> myMeasuredAccessPoints, java.util.Map<CompositeAccessPoint, Integer> accessPointRowNumbers) {
        String otherSectionFormat = Messages.getString("AccessPointsReportElement.otherSectionTitleFormat");
        String otherSectionTitle = MessageFormat.format(otherSectionFormat, map.getName());
        return new AccessPointsOnMapReportElement(map, mySimulatedAccessPoints, myMeasuredAccessPoints, accessPointRowNumbers, otherSectionTitle);
    }

}
