/*
 * Maps a template band string to a FrequencyBand and accepts values of that band; strFrom goes the
 * other way for output.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.wifi.FrequencyBand;

public class FrequencyBandFilter implements Specification<FrequencyBand> {

    public static final String BAND_TWO_POINT_FOUR = "2.4";
    public static final String BAND_FIVE = "5";
    public static final String BAND_SIX = "6";

    private final FrequencyBand band;

    public FrequencyBandFilter(String filter) {
        // Strings are matched exactly: "2.4" gives TWO, "5" FIVE and "6" SIX. Null or anything
        // else, such as "5.0" or " 5", leaves band null.
        if (filter != null) {
            if (BAND_FIVE.equals(filter)) {
                band = FrequencyBand.FIVE;
            } else if (BAND_TWO_POINT_FOUR.equals(filter)) {
                band = FrequencyBand.TWO;
            } else if (BAND_SIX.equals(filter)) {
                band = FrequencyBand.SIX;
            } else {
                band = null;
            }
        } else {
            band = null;
        }
    }
    
    @Override
    public boolean matches(FrequencyBand value) {
        // A null band accepts every value, null included; a set band rejects a null value.
        if (band == null)  {
            return true;
        }
        if (value == null) {
            return false;
        }
        return band.equals(value);
    }

    public boolean matchesAny() {
        return band == null;
    }

    public static String strFrom(FrequencyBand band) {
        if (FrequencyBand.TWO.equals(band)) {
            return BAND_TWO_POINT_FOUR;
        }
        if (FrequencyBand.FIVE.equals(band)) {
            return BAND_FIVE;
        }
        // Any band other than TWO or FIVE yields "6".
        return BAND_SIX;
    }

}
