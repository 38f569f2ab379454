/*
 * Holds an immutable pair of objects. Equality and hashing use both parts, and either part may be
 * null.
 */
package com.sellenia.util.collections;

import java.util.Objects;

/**
 * Two objects; equal when both parts are equal, so it serves as a map key.
 */
public class ObjectPair<A, B>
{
    private final A first;
    private final B second;

    public ObjectPair(A first, B second)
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
        // Objects.hash accepts null parts, so a pair with a null part is still a usable key.
        return Objects.hash(first, second);
    }

    public boolean equals(Object obj)
    {
        // Generic types are not checked at runtime, so only the part values decide equality. A
        // DiverseObjectPair is never equal to an ObjectPair.
        if (!(obj instanceof ObjectPair))
            return false;
        ObjectPair<?, ?> pair = (ObjectPair<?, ?>) obj;
        return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
    }

    public String toString()
    {
        return "(" + first + ", " + second + ")";
    }
}
