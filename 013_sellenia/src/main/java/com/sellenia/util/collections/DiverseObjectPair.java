package com.sellenia.util.collections;

import java.util.Objects;

/**
 * Two objects of different types; equal when both parts are equal, so it serves as a map key.
 */
public class DiverseObjectPair<A, B>
{
    private final A first;
    private final B second;

    public DiverseObjectPair(A first, B second)
    {
        this.first = first;
        this.second = second;
    }

    public A getFirst()
    {
        return first;
    }

    public B getSecond()
    {
        return second;
    }

    public int hashCode()
    {
        return Objects.hash(first, second);
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof DiverseObjectPair))
            return false;
        DiverseObjectPair<?, ?> pair = (DiverseObjectPair<?, ?>) obj;
        return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
    }

    public String toString()
    {
        return "(" + first + ", " + second + ")";
    }
}
