/*
 * Holds a minimum and a maximum DataRate, set once in the constructor and read through getters.
 * Equality and hashing use both values, so two instances holding equal rates count as the same
 * limits.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.wifi.DataRate;

public class InspectorDataRateLimits {
    private final DataRate minDataRate;
    private final DataRate maxDataRate;

    /**
     * Either argument may be null, and no ordering between the two rates is checked. Equals and
     * hashCode treat null as a value of its own.
     */
    public InspectorDataRateLimits(DataRate minDataRate, DataRate maxDataRate) {
        this.minDataRate = minDataRate;
        this.maxDataRate = maxDataRate;
    }
    
    public DataRate getMinDataRate() {
        return minDataRate;
    }
    
    public DataRate getMaxDataRate() {
        return maxDataRate;
    }

    /**
     * Folds max and then min into a 31-based hash, using 0 for a null rate, so objects that equals
     * accepts always give the same hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((maxDataRate == null) ? 0 : maxDataRate.hashCode());
        result = prime * result + ((minDataRate == null) ? 0 : minDataRate.hashCode());
        return result;
    }

    /**
     * Because of the getClass comparison, an instance of a subclass is never equal to one of this
     * class, even when it holds the same rates.
     */
    @Override
    
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        InspectorDataRateLimits other = (InspectorDataRateLimits) obj;
        if (maxDataRate == null) {
            if (other.maxDataRate != null) {
                return false;
            }
        } else if (!maxDataRate.equals(other.maxDataRate)) {
            return false;
        }
        if (minDataRate == null) {
            if (other.minDataRate != null) {
                return false;
            }
        } else if (!minDataRate.equals(other.minDataRate)) {
            return false;
        }
        return true;
    }
}
