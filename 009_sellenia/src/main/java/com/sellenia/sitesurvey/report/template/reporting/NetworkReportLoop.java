/*
 * Yields the network measurements in the report context, keeping those whose SSID passes the
 * include/exclude filter built by EssidReportLoop.essidFilter, and makes each one the current
 * network on the DataContext.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Iterator;
import java.util.List;

public class NetworkReportLoop extends ReportLoop<AccessPointMeasurement> {

    public static final String TYPE = "networks";
    public static final String TYPE_ALIAS = "ssids";

    private final DataContext dataContext;
    private final DocxFilter filter;

    public NetworkReportLoop(DataContext dataContext, DocxFilter filter) {
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<AccessPointMeasurement> getIterator() {
        // The template's filter selects networks by SSID, as for the ESSID loop.
        final InclusionExclusionFilterSpecification<String> ssidFilter = EssidReportLoop.essidFilter(dataContext, filter);
        // The lambda wraps the String filter so it can be applied to each measurement's network
        // SSID.
        return dataContext.getNetworksMatchingContext(network -> ssidFilter.matches(network.getNetwork().getSsid()));
    }

    /**
     * Left empty, so networks keep the order returned by getNetworksMatchingContext.
     */
    @Override
    protected void sort(List<AccessPointMeasurement> list) {
    }

    @Override
    protected void updateContext(AccessPointMeasurement value) {
        dataContext.setNetwork(value);
    }

}
