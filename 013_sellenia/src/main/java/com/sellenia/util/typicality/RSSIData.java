/*
 * Pairs an access point identifier with an RSSI value and packs them as [ap, rssi] for
 * TypicalityData.
 */
package com.sellenia.util.typicality;

public class RSSIData implements TypicalityData
{
    int rssiValue;
    long ap;

    @Override
    public double[] getData()
    {
        return new double[]{ap, rssiValue};
    }

    @Override
    public void putData(double[] data)
    {
        // The order has to match getData. ap values beyond 2^53 don't survive the round trip
        // through double exactly.
        ap = (long)data[0];
        rssiValue = (int)data[1];
    }

    public int getRssiValue()
    {
        return rssiValue;
    }

    public void setRssiValue(int rssiValue)
    {
        this.rssiValue = rssiValue;
    }

    public long getAp()
    {
        return ap;
    }

    public void setAp(long ap)
    {
        this.ap = ap;
    }

}
