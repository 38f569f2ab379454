/*
 * Parses a numeric text field into a non-negative int, falling back to the default given at
 * construction.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import org.apache.commons.lang3.StringUtils;

public class NetworkCapacityUIUtil {
    private final int defaultValue;

    public NetworkCapacityUIUtil(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int readValidNumericalValue(String stringField)  {
        // Null or empty input gives 0, not the default. Whitespace-only input trims to empty and
        // fails parsing, so it gives the default. With default 5: "" gives 0, " 12 " gives 12,
        // "-3" gives 5, "abc" gives 5.
        if (StringUtils.isEmpty(stringField)) return 0;

        try {
            int value =  Integer.valueOf(stringField.trim());
            if (value >= 0) {
                return value;
            }

            return defaultValue;
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
