/*
 * Supplies the access points a report loop walks over, their order and how each one is published.
 * getIterator asks the shared DataContext for access points matching the tag segment, passed
 * through an include AccessPointFilter and an exclude AccessPointFilter built from the tag's
 * DocxFilter. sort places access points that are not Bluetooth-only before Bluetooth-only ones,
 * and updateContext stores each visited access point back into the same DataContext.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccessPointReportLoop extends ReportLoop<AccessPoint> {

    public static final String TYPE = "aps";

    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;

    public AccessPointReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<AccessPoint> getIterator() {
        // A missing DocxFilter yields null maps. An AccessPointFilter with no criteria returns its
        // matchByDefault flag, so the include side then matches every access point and the exclude
        // side matches none.
        Map<String, String> includeFilters = filter == null ? null : filter.getInclude();
        Map<String, String> excludeFilters = filter == null ? null : filter.getExclude();

        return dataContext
            .getAccessPointsMatchingContext(tagSeg,
                new InclusionExclusionFilterSpecification<>(
                    new AccessPointFilter(dataContext, includeFilters, true),
                    new AccessPointFilter(dataContext, excludeFilters, false)));
    }

    @Override
    protected void sort(final List<AccessPoint> accessPointList) {
        // Bluetooth-only access points sort after all others, and within each group ties are
        // broken by note name. Example: a Bluetooth-only access point named A and a Wi-Fi one
        // named B give B, then A.
        Collections.sort(accessPointList, (ap1, ap2) -> {
            if (ap1.isOnlyBluetooth()) {
                if (!ap2.isOnlyBluetooth()) {
                    return 1;
                }
            } else {
                if (ap2.isOnlyBluetooth()) {
                    return -1;
                }
            }
            return ap1.getAccessPointNote()
                .getName()
                .compareTo(ap2.getAccessPointNote()
                    .getName());
        });
    }

    @Override
    protected void updateContext(AccessPoint dataObject) {
        // Records the current access point on the DataContext shared with getIterator.
        dataContext.setAccessPoint(dataObject);
    }
}
