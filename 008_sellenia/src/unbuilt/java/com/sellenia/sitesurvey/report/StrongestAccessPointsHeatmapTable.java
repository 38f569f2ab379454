/*
 * Table of the access points shown on a strongest access point heatmap, with one row per access
 * point listed by the annotations. Each row gets an identification column built from the row
 * numbers and the map, then an access point column built from the paint assigned to each radio.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

public class StrongestAccessPointsHeatmapTable extends AbstractTableReportElement<CompositeAccessPoint> {

    public StrongestAccessPointsHeatmapTable(AccessPointAnnotations apAnnotations, Map map) {
        super(columns(apAnnotations.getAccessPointPaints(), apAnnotations.getAccessPointRowNumbers(), map),
                apAnnotations.listAccessPoints());
    }

    private static List<ReportTableColumn<CompositeAccessPoint>> columns(java.util.Map<Radio, Paint> radioPaints,
            java.util.Map<CompositeAccessPoint, Integer> apRowNumbers, Map map) {
        ArrayList<ReportTableColumn<CompositeAccessPoint>> columns = new ArrayList<>();
        columns.add(new AccessPointIdentificationColumn(apRowNumbers, map));
        columns.add(new AccessPointColumn(radioPaints));
        return columns;
    }

    @Override
    protected ReportTableColumnModel<CompositeAccessPoint> createColumnModel(
            List<ReportTableColumn<CompositeAccessPoint>> columns) {
        return new ReportTableColumnModel<CompositeAccessPoint>(columns) {
            // Five relative width values summing to 100 (15+15+10+15+45), returned as the same
            // array on every call.
            private final float[] columnWidths = new float[] { 15f, 15f, 10f, 15f, 45f };

            @Override
            public float[] getColumnWidths() {
                return columnWidths;
            }
        };
    }

}
