/*
 * Parses numeric text from capacity fields, falling back to a fixed default.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import org.odftoolkit.odfdom.converter.core.utils.StringUtils;

public class NetworkCapacityUIUtil {

    private final int defaultValue;

    public NetworkCapacityUIUtil(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Empty text gives 0, while negative or unparsable text gives the default. For example, " 5 "
     * gives 5, while "-3", "abc", whitespace only or an int overflow give the default.
     */
    public int readValidNumericalValue(String value) {
        if (StringUtils.isEmpty(value)) {
            return 0;
        }

        try {
            int converted = Integer.valueOf(value.trim());
            return converted >= 0 ? converted : defaultValue;
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }
}
