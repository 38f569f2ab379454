/*
 * Converts a textual band choice into a FrequencyBand and tests bands against it. "5" gives FIVE
 * and "2.4" gives TWO; any other value, null included, leaves the band unset, and then every band
 * matches.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.wifi.FrequencyBand;

public class FrequencyBandFilter
implements Specification<FrequencyBand> {
    public static final String BAND_TWO_POINT_FOUR = "2.4";
    public static final String BAND_FIVE = "5";
    private final FrequencyBand band;

    public FrequencyBandFilter(String filterValue) {
        this.band = filterValue != null ? ("5".equals(filterValue) ? FrequencyBand.FIVE : ("2.4".equals(filterValue) ? FrequencyBand.TWO : null)) : null;
    }

    @Override
    public boolean matches(FrequencyBand band) {
        if (this.band == null) {
            return true;
        }
        if (band == null) {
            return false;
        }
        return this.band.equals(band);
    }

    /**
     * True when no band was recognized, so callers can tell a filter that accepts everything from
     * one that narrows.
     */
    public boolean matchesAny() {
        return this.band == null;
    }
}
