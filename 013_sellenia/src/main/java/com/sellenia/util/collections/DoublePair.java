/*
 * Holds two doubles as a value key for hashed and sorted collections. equals and hashCode compare
 * both numbers, and compareTo orders pairs by first, then by second. setValues mutates a pair in
 * place, which changes its hash while it is stored in a hashed collection.
 */
package com.sellenia.util.collections;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

public class DoublePair implements Comparable<DoublePair>
{
    private static HashFunction hf = Hashing.goodFastHash(16);

    private double first;
    private double second;

    public DoublePair(double first, double second)
    {
        this.first = first;
        this.second = second;
    }

    public int hashCode()
    {
        // first == 0.0 is also true for -0.0, so both zeros hash as 0.0, matching equals, which
        // treats them as equal. Guava's goodFastHash may use a different seed in each JVM run, so
        // hash values are not stable across runs.
        return hf.newHasher()
                .putDouble(first == 0.0 ? 0.0 : first)
                .putDouble(second == 0.0 ? 0.0 : second)
                .hash()
                .asInt();
    }
    
    public double getFirst()
    {
        return first;
    }
    
    public double getSecond()
    {
        return second;
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof DoublePair) {
            DoublePair pair = (DoublePair) obj;
            return (pair.first == this.first && pair.second == this.second);
        }
        
        return false;
    }
    
    public void setValues(double first, double second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * Example: (1,5) before (2,0) because the first values decide; (1,5) after (1,3) by the second
     * value.
     */
    public int compareTo(DoublePair pair)
    {
        if (this.first < pair.first)
            return -1;
        else if (this.first > pair.first)
            return 1;

        // this.first == pair.first
        
        // Compare the second values
        if (this.second < pair.second)
            return -1;
        else if (this.second > pair.second)
            return 1;

        return 0;
    }
    
    public String toString()
    {
        return "(" + first + "," + second + ")";
    }
}
