package com.sellenia.util.collections;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

/**
 * Unmodifiable container class for holding three long integers.
 * Also implements the equals and hashCode methods for comparing
 * and storing different LongTrio objects with the same values to Sets or Maps.
 *
 */
public class LongTrio implements Comparable<LongTrio>
{
    /**
     * goodFastHash picks a fresh seed for each JVM run, so hash codes differ between runs and must
     * not be stored.
     */
    private static HashFunction hf = Hashing.goodFastHash(16);

    private long first;
    private long second;
    private long third;

    /**
     * No method changes the values except setValues.
     */
    public LongTrio(long first, long second, long third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public long getFirst()
    {
        return first;
    }
    
    public long getSecond()
    {
        return second;
    }

    public long getThird()
    {
        return third;
    }

    /**
     * Hashes all three values, so trios that are equal by equals always get the same hash within
     * one run.
     */
    public int hashCode()
    {
        return hf.newHasher()
                .putLong(first)
                .putLong(second)
                .putLong(third)
                .hash()
                .asInt();
   }

    public boolean equals(Object obj)
    {
        if (obj instanceof LongTrio) {
            LongTrio trio = (LongTrio) obj;
            return (trio.first == this.first &&
                    trio.second == this.second &&
                    trio.third == this.third);
        }
        
        return false;
    }

    /**
     * Compares this Trio with the given trio and return
     * -1 if this trio is smaller than given trio,
     * 0 if this is equal to given trio or
     * 1 this trio is bigger than given trio.
     */
    public int compareTo(LongTrio trio)
    {
        // Orders by first, then second, then third. For example, (1,5,0) < (2,0,0) because the
        // first values decide, and (1,5,0) < (1,5,1) because only the third differs.
        if (this.first < trio.first)
            return -1;
        else if (this.first > trio.first)
            return 1;

        // this.first == trio.first
        
        // Compare the second
        
        if (this.second < trio.second)
            return -1;
        else if (this.second > trio.second)
            return 1;

        // this.first == trio.first &&
        // this.second == trio.second
        
        // Compare the third
        
        if (this.third < trio.third)
            return -1;
        else if (this.third > trio.third)
            return 1;
        else
            return 0;
    }
    
    /**
     * This is an internal way of changing the long trio values.
     *
     * Warning! Changing values with this function breaks the definition
     * that this object is unmodifiable and should be used only
     * in internal code that actually knows the effects of the change.
     * 
     */
    public void setValues(long first, long second, long third)
    {
        // Changing a trio already in a hashed or sorted collection leaves it filed under its old
        // hash or position, so lookups can miss it.
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
