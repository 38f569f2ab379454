/*
 * Immutable pair of a minimum and a maximum data rate with value equality. Two instances with
 * equal bounds compare equal and hash alike.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.wifi.DataRate;

public class SInspectorDataRateLimits {
    
    private final DataRate minDataRate;
    private final DataRate maxDataRate;
    
    public SInspectorDataRateLimits(DataRate min, DataRate max) {
        minDataRate = min;
        maxDataRate = max;
    }

    public DataRate getMinDataRate() {
        return minDataRate;
    }
    
    public DataRate getMaxDataRate() {
        return maxDataRate;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines max and then min with the multiplier 31, with a null bound counting as 0, which
        // keeps the hash consistent with equals.
        result = prime * result + ((maxDataRate == null) ? 0
                : maxDataRate.hashCode());
        result = prime * result + ((minDataRate == null) ? 0
                : minDataRate.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so an instance of a subclass never equals an instance of this class.
        if (getClass() != obj.getClass())
            return false;
        SInspectorDataRateLimits other = (SInspectorDataRateLimits) obj;
        // Bounds are compared one at a time, and two nulls count as equal.
        if (maxDataRate == null) {
            if (other.maxDataRate != null)
                return false;
        } else if (!maxDataRate.equals(other.maxDataRate))
            return false;
        if (minDataRate == null) {
            if (other.minDataRate != null)
                return false;
        } else if (!minDataRate.equals(other.minDataRate))
            return false;
        return true;
    }
}
