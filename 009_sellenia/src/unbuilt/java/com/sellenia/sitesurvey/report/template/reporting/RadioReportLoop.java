/*
 * Loops over radios for the "radios" template type. It fetches radios matching the tag segment and
 * an include/exclude RadioFilter pair from the data context. It sorts them by access point name
 * and then by technology and channel, and makes each the context's current radio as the loop
 * advances.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RadioReportLoop extends ReportLoop<Radio> {

    public static final String TYPE = "radios";
    
    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;

    public RadioReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<Radio> getIterator() {
        Map<String, String> include = this.filter == null ? null : this.filter.getInclude();
        Map<String, String> exclude = this.filter == null ? null : this.filter.getExclude();
        // The include filter defaults to true and the exclude filter to false, so absent criteria
        // neither narrow the include side nor remove anything on the exclude side.
        return this.dataContext.getRadiosMatchingContext(this.tagSeg, new InclusionExclusionFilterSpecification<>(
                new RadioFilter(this.dataContext, include, true), new RadioFilter(this.dataContext, exclude, false)));
    }

    @Override
    protected void updateContext(Radio radio) {
        this.dataContext.setRadio(radio);
    }
    
    @Override
    protected void sort(List<Radio> radios) {
        Collections.sort(radios, (radio1, radio2) -> {
            int result = radio1.getOwner().getAccessPointNote().getName()
                    .compareTo(radio2.getOwner().getAccessPointNote().getName());
            if (result != 0) {
                return result;
            }
            // Within one access point, WLAN radios come before Bluetooth ones. Bluetooth radios
            // compare equal, and since Collections.sort is stable, they keep their collected
            // order.
            boolean b1 = radio1.isBluetooth();
            boolean b2 = radio2.isBluetooth();
            if (b1 && b2) {
                return 0;
            }
            if (b1) {
                return 1;
            }
            if (b2) {
                return -1;
            }
            // Every non-Bluetooth radio that reaches this line must be a WifiRadio, otherwise the
            // cast throws ClassCastException.
            return ((WifiRadio)radio1).getChannel().compareTo(((WifiRadio)radio2).getChannel());
        });
    }

}
