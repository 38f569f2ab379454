package com.sellenia.survey.physics;

import java.text.NumberFormat;

/**
 * A numeric value with a unit symbol. Arithmetic results are created by the
 * subclass through {@link #newOfSameType(double)}.
 */
public abstract class Quantity<T extends Quantity<?>> implements Comparable<T>
{
    private final double value;
    private final String symbol;
    
    /** Creates a new quantity, using the given unit. */
    protected Quantity(final double value, final String symbol)
    {
        this.value = value;
        this.symbol = symbol;
    }
    
    /**
     * Returns a new object with the given numeric value, which also has the
     * same <b>runtime type</b>. By <b>runtime type</b> we mean the value of the
     * expression <b>this.getClass()</b>.
     */
    public abstract T newOfSameType(final double newValue);
    
    /** Returns the numeric value. */
    public double getValue()
    {
        return this.value;
    }
    
    /** Returns the sum (i.e. this + other). */
    public T plus(final T other)
    {
        // The result comes from this object's newOfSameType, so it takes the runtime type of this
        // and not of other. A null object's value is used as is.
        return newOfSameType(this.getValue() + other.getValue());
    }
    
    /** Returns the difference (i.e. this - other). */
    public T minus(final T other)
    {
        return newOfSameType(this.getValue() - other.getValue());
    }
    
    /** Returns the product (i.e. this * other). */
    public T multiplyBy(final double other)
    {
        return newOfSameType(this.getValue() * other);
    }
    
    /** Returns the division (i.e. this / other). */
    public T divideBy(final double other)
    {
        return newOfSameType(this.getValue() / other);
    }
    
    /** Returns the ratio (i.e. this / other). */
    public double divideBy(final T other)
    {
        // Returns a plain number, because the units cancel. Dividing by zero gives infinity or NaN
        // under IEEE rules.
        return this.value / ((Quantity<?>) other).value;
    }

    /** Returns true if this is lower than the given quantity. */
    public boolean isBelow(final T quantity)
    {
        return this.getValue() < quantity.getValue();
    }

    /** Returns true if this is higher than the given quantity. */
    public boolean isAbove(final T quantity)
    {
        return this.getValue() > quantity.getValue();
    }
    
    public boolean lessThan(final T quantity)
    {
        return this.getValue() < quantity.getValue();
    }
    
    public boolean greaterThan(final T quantity)
    {
        return this.getValue() > quantity.getValue();
    }

    public boolean lessThanOrEqualTo(final T quantity)
    {
        return this.getValue() <= quantity.getValue();
    }
    
    public boolean greaterThanOrEqualTo(final T quantity)
    {
        return this.getValue() >= quantity.getValue();
    }

    public T clampBetween(final T min, final T max)
    {
        // min is expected to be at most max. Out-of-range values return the min or max object
        // itself, and values in range return a new object. With min 0 and max 10, 5 gives a new 5
        // and -2 gives min.
        if (isBelow(min))
        {
            return min;
        }
        if (isAbove(max))
        {
            return max;
        }
        return newOfSameType(getValue());
    }

    public T abs()
    {
        return newOfSameType(Math.abs(getValue()));
    }

    public int compareTo(final T o)
    {
        // Null objects sort before every known value, and two null objects compare equal.
        final boolean thisNull = this.isNull();
        final boolean thatNull = o.isNull();
        if (thisNull && thatNull)
        {
            return 0;
        }
        if (thisNull && !thatNull)
        {
            return -1;
        }
        if (!thisNull && thatNull)
        {
            return 1;
        }
        // Known values are ordered by Double.compareTo, so -0.0 sorts before 0.0 and NaN sorts
        // after every number.
        return new Double(this.getValue()).compareTo(o.getValue());
    }
    
    public StringBuilder appendTo(final StringBuilder toAppendTo)
    {
        return appendTo(toAppendTo, Prefix.NONE);
    }
    
    public StringBuilder appendTo(final StringBuilder toAppendTo, final Prefix prefix)
    {
        // The prefix writes the scaled number, and the symbol follows directly with no separator
        // added here.
        prefix.appendTo(toAppendTo, value);
        toAppendTo.append(this.symbol);
        return toAppendTo;
    }
    
    private StringBuilder appendTo(final StringBuilder toAppendTo, final Prefix prefix, final NumberFormat numberFormat)
    {
        prefix.appendTo(toAppendTo, value, numberFormat);
        toAppendTo.append(this.symbol);
        return toAppendTo;
    }

    /**
     * By default, return false, but should be overridden by classes that can
     * represent unknown instances of their type, i.e. <b>NullObjects</b>.
     * 
     * @see #isKnown()
     */
    protected boolean isNull()
    {
        return false;
    }
    
    /**
     * This is the negation of {@link #isNull()}.
     * @see #isNull()
     */
    public boolean isKnown()
    {
        return !this.isNull();
    }
    
    @Override
    public String toString()
    {
        return appendTo(new StringBuilder()).toString();
    }
    
    /**
     * Formats the value with the given number format, without an SI prefix,
     * followed by the unit symbol.
     */
    public String toString(final NumberFormat numberFormat)
    {
        return appendTo(new StringBuilder(), Prefix.NONE, numberFormat).toString();
    }
    
    @Override
    public int hashCode()
    {
        // The class is part of the hash, so equal values in different subclasses usually hash
        // apart. This matches the exact-class check in equals.
        return new Double(this.value).hashCode() ^ this.getClass().hashCode();
    }
    
    /** Returns true if both objects are of the same class, and have the same value. */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        // The runtime classes must match exactly, so two subclasses holding the same value are
        // never equal.
        if (!obj.getClass().equals(getClass()))
        {
            return false;
        }
        final Quantity<?> that = (Quantity<?>)obj;
        return (that.getValue() == this.getValue());
    }
    
}
