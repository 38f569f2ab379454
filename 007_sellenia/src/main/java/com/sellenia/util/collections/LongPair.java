package com.sellenia.util.collections;

/**
 * Two longs; equal when both are equal, so it serves as a map key.
 */
public class LongPair
{
    private final long first;
    private final long second;

    public LongPair(long first, long second)
    {
        this.first = first;
        this.second = second;
    }

    public long getFirst()
    {
        return first;
    }

    public long getSecond()
    {
        return second;
    }

    public int hashCode()
    {
        return 31 * Long.hashCode(first) + Long.hashCode(second);
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof LongPair))
            return false;
        LongPair pair = (LongPair) obj;
        return pair.first == first && pair.second == second;
    }
}
