/*
 * Comparable key made of a short code and an int index, ordered first by code and then by index.
 */
package com.sellenia.tracking;

public class PairKey implements Comparable
{
    public final short code;
    public final int index;

    public PairKey(short code, int index)
    {
        this.code=code;
        this.index=index;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof PairKey)) return false;
        PairKey key=(PairKey)other;
        return code==key.code && index==key.index;
    }

    @Override
    public int compareTo(Object other)
    {
        // Passing anything other than a PairKey throws ClassCastException.
        PairKey key=(PairKey)other;
        // Subtraction is exact for two shorts. For the int index, a difference outside the int
        // range would wrap and flip the sign.
        if (code!=key.code) return code-key.code;
        return index-key.index;
    }

    @Override
    public String toString()
    {
        return code+"@"+index;
    }

}
