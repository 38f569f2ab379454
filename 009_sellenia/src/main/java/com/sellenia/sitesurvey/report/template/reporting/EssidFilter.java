/*
 * Decides whether an ESSID passes the template filter's "ssid" parameter. A StringFilter is built
 * once from that parameter in the constructor and does the comparison. When the parameter is
 * absent or the map is null, every ESSID gets the fixed default chosen by the caller.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;

import java.util.Map;

public class EssidFilter implements Specification<String> {

    public static final String FILTER_SSID = "ssid";

    private final DataContext dataContext;
    private final StringFilter ssidFilter;
    private final boolean matchByDefault;

    public EssidFilter(DataContext dataContext, Map<String, String> filterParams, boolean matchByDefault) {
        this(dataContext, filterParams, matchByDefault, "");
    }

    public EssidFilter(DataContext dataContext, Map<String, String> filterParams, boolean matchByDefault, String ignored) {
        this.dataContext = dataContext;
        this.matchByDefault = matchByDefault;
        // A null map is treated like a map without the "ssid" key, so a template with no include
        // or exclude section still gets a working filter.
        String ssidStr = filterParams == null ? null : filterParams.get(FILTER_SSID);
        if (ssidStr != null) {
            this.ssidFilter = new StringFilter(ssidStr);
        } else {
            this.ssidFilter = null;
        }
    }

    @Override
    public boolean matches(String ssid) {
        boolean defined = false;
        if (ssidFilter != null) {
            defined = true;
            if (!ssidFilter.matches(ssid)) {
                return false;
            }
        }
        // Reached only when the StringFilter accepted the ESSID or no filter was set. The include
        // side is built with true and the exclude side with false, so with no "ssid" key the
        // include side matches every ESSID and the exclude side matches none.
        return defined ? true : matchByDefault;
    }

}
