/*
 * Holds the paint used for one row's colour swatch together with the ping association that
 * supplies that row's BSSID and ESSID cells in the access point table.
 */
package com.sellenia.sitesurvey.report.connectivity;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;

import java.awt.Paint;

public class AssociatedAccessPointRow {

    private final Paint paint;
    private final Association association;

    public AssociatedAccessPointRow(Paint paint, Association association) {
        this.paint = paint;
        this.association = association;
    }

    public Paint getPaint() {
        return paint;
    }    
    
    public Association getAssociation() {
        return association;
    }
}
