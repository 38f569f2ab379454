/*
 * Immutable value tying one modulation and coding scheme to two integer thresholds, a sensitivity
 * and a minimum SNR, with value-based equality and hashing over all three.
 */
package com.sellenia.visualization;

import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;

public class DataRate
{
    private final IEEE80211ModulationAndCodingScheme rate;
    private final int sensitivity;
    private final int minsnr;

    public DataRate(IEEE80211ModulationAndCodingScheme rate, int sensitivity, int minsnr)
    {
        this.rate = rate;
        this.sensitivity = sensitivity;
        this.minsnr = minsnr;
    }

    public int getMinSNR()
    {
        return minsnr;
    }

    public IEEE80211ModulationAndCodingScheme getRate()
    {
        return rate;
    }

    public int getSensitivity()
    {
        return sensitivity;
    }

    @Override
    public String toString()
    {
        return rate + " " + sensitivity + " " + minsnr;
    }

    @Override
    public int hashCode()
    {
        // XOR of the scheme's ordinal and both ints gives equal hashes for equal objects; for
        // example, ordinal 3, sensitivity 5 and minimum SNR 6 give 3^5^6 = 0.
        return rate.ordinal() ^ sensitivity ^ minsnr;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals a DataRate.
        if (obj.getClass() != getClass()) {
            return false;
        }
        DataRate that = (DataRate) obj;
        return that.rate == rate &&
                that.sensitivity == sensitivity &&
                that.minsnr == minsnr;
    }

}
