/*
 * Holds an immutable trio of objects. Equality and hashing use all three parts in order, and any
 * part may be null.
 */
package com.sellenia.util.collections;

import java.util.Objects;

/**
 * Three objects; equal when all parts are equal, so it serves as a map key.
 */
public class ObjectTrio<A, B, C>
{
    private final A first;
    private final B second;
    private final C third;

    public ObjectTrio(A first, B second, C third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A getFirst()
    {
        return first;
    }

    public B getSecond()
    {
        return second;
    }

    public C getThird()
    {
        return third;
    }

    public int hashCode()
    {
        // Order matters: (a, b, c) and (b, a, c) usually hash differently and are not equal unless
        // a equals b.
        return Objects.hash(first, second, third);
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof ObjectTrio))
            return false;
        ObjectTrio<?, ?, ?> trio = (ObjectTrio<?, ?, ?>) obj;
        // Objects.equals treats two null parts as equal, so (null, x, y) equals another (null, x,
        // y).
        return Objects.equals(first, trio.first) && Objects.equals(second, trio.second)
                && Objects.equals(third, trio.third);
    }

    public String toString()
    {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
