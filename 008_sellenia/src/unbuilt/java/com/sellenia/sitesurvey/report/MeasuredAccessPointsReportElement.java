/*
 * Adds the measured-access-point part of a report. An empty list gives a notice that there are no
 * access points. Otherwise it adds the access-point table and then the notes table, and both get
 * the same row numbers.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.awt.Paint;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasuredAccessPointsReportElement extends ReportElement {

    private final List<CompositeAccessPoint> accessPoints;
    private final Map<CompositeAccessPoint, Integer> apRowNumbers;
    private final Map<Radio, Paint> apPaints;

    public MeasuredAccessPointsReportElement(List<CompositeAccessPoint> accessPoints) {
        // No row numbers and an empty paint map, so the table has no number column.
        this(accessPoints, null, new HashMap<Radio, Paint>());
    }

    public MeasuredAccessPointsReportElement(List<CompositeAccessPoint> accessPoints,
                                             Map<CompositeAccessPoint, Integer> apRowNumbers,
                                             Map<Radio, Paint> apPaints
    ) {
        this.accessPoints = accessPoints;
        this.apRowNumbers = apRowNumbers;
        this.apPaints = apPaints;
    }

    @Override
    public void appendTo(ReportPresentationBuilder builder) {
        // The list must not be null, since isEmpty is called on it before any table is built.
        if (accessPoints.isEmpty()) {
            new NoAccessPointsReportElement().appendTo(builder);
        } else {
            new MeasuredAccessPointTableReportElement(accessPoints, apRowNumbers, apPaints).appendTo(builder);
            new AccessPointNotesTableReportElement(accessPoints, apRowNumbers).appendTo(builder);
        }
    }

}
