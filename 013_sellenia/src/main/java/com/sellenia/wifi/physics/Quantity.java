package com.sellenia.wifi.physics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * T is the concrete subclass. Every arithmetic result is built through newOfSameType, so
 * operations keep the subtype.
 */
@SuppressWarnings("unchecked")
public abstract class Quantity<T extends Quantity<?>> implements Comparable<T> {

    private final double value;

    private final String symbol;

    protected Quantity(double value, String symbol) {
        this.value = value;
        this.symbol = symbol;
    }

    /**
     * Must build a T from a raw base-unit value. plus, minus, multiplyBy, divideBy, abs and
     * clampBetween all depend on it.
     */
    public abstract T newOfSameType(double value);

    public double getValue() {
        return value;
    }

    /**
     * Adds this quantity and another quantity of the same type. The result is of
     * the same type as the quantities to be added.
     * @param other the other quantity to be added
     * @return the sum of the two quantities
     */
    public T plus(T other) {
        // The raw values are added directly, and no unit or symbol check is made.
        return newOfSameType(getValue() + other.getValue());
    }

    /**
     * Subtracts another quantity of the same type. The result is of the same
     * type as the subtracted quantity.
     * @param other the other quantity to subtract
     * @return the difference of the two quantities
     */
    public T minus(T other) {
        return newOfSameType(getValue() - other.getValue());
    }

    /**
     * Multiplies this quantity with a scalar. The result is of the same type as
     * this quantity.
     * @param scalar the scalar to multiply by
     * @return the result of multiplying this quantity by a scalar
     */
    public T multiplyBy(double scalar) {
        return newOfSameType(getValue() * scalar);
    }

    /**
     * Divides this quantity with a scalar. The result is of the same type as
     * this quantity.
     * @param scalar the scalar to divide by
     * @return the result of dividing this quantity by a scalar
     */
    public T divideBy(double scalar) {
        // Dividing by zero follows IEEE doubles and yields infinity or NaN, not an exception.
        return newOfSameType(getValue() / scalar);
    }

    /**
     * Divides this quantity with a quantity of the same type. The result is a
     * scalar.
     * @param other the other quantity to divide by
     * @return the result of dividing this quantity by another quantity
     */
    public double divideBy(T other) {
        // Yields a plain ratio, for example 5 GHz divided by 2.5 GHz is 2.0. A zero divisor gives
        // infinity or NaN.
        return getValue() / other.getValue();
    }

    /**
     * Tests whether this quantity is smaller than another quantity of the same
     * type.
     * @param other the other quantity of the same type
     * @return true if this quantity is smaller than the other quantity
     */
    public boolean isBelow(T other) {
        // Same as lessThan. Any comparison involving NaN is false.
        return getValue() < other.getValue();
    }

    /**
     * Tests whether this quantity is larger than another quantity of the same
     * type.
     * @param other the other quantity of the same type
     * @return true if this quantity is larger than the other quantity
     */
    public boolean isAbove(T other) {
        // Same as greaterThan. Any comparison involving NaN is false.
        return getValue() > other.getValue();
    }

    /**
     * Tests whether this quantity is smaller than another quantity of the same
     * type.
     * @param other the other quantity of the same type
     * @return true if this quantity is smaller than the other quantity
     */
    public boolean lessThan(T other) {
        return getValue() < other.getValue();
    }

    /**
     * Tests whether this quantity is larger than another quantity of the same
     * type.
     * @param other the other quantity of the same type
     * @return true if this quantity is larger than the other quantity
     */
    public boolean greaterThan(T other) {
        return getValue() > other.getValue();
    }

    /**
     * Tests whether this quantity is smaller than or equal to another quantity
     * of the same type.
     * @param other the other quantity of the same type
     * @return true if this quantity is smaller than or equal to the other
     * quantity
     */
    public boolean lessThanOrEqualTo(T other) {
        return getValue() <= other.getValue();
    }

    /**
     * Tests whether this quantity is larger than or equal to another quantity of
     * the same type.
     * @param other the other quantity of the same type
     * @return true if this quantity is larger than or equal to the other quantity
     */
    public boolean greaterThanOrEqualTo(T other) {
        return getValue() >= other.getValue();
    }

    /**
     * Gets the closest value from a given bigger and smaller value.
     * @param min smaller quantity
     * @param max bigger quantity
     * @return min when this quantity is below the min
     *         max when this quantity is above the max
     *         this quantity otherwise
     */
    public T clampBetween(T min, T max) {
        // min is tested first, so if min > max, a value below min returns min. Bounds are returned
        // as the same instances, while an in-range value is returned as a new copy. A NaN value
        // passes through both tests.
        if (isBelow(min)) {
            return min;
        } else if (isAbove(max)) {
            return max;
        } else {
            return newOfSameType(getValue());
        }
    }

    /**
     * Gets the absolute value of this quantity.
     * @return the absolute value of this quantity
     */
    public T abs() {
        return newOfSameType(Math.abs(getValue()));
    }

    @Override
    public int compareTo(T o) {
        // Unknown quantities sort before all known ones, and two unknowns tie regardless of their
        // stored values.
        if (isNull() && o.isNull()) {
            return 0;
        } else if (isNull() && !o.isNull()) {
            return -1;
        } else if (!isNull() && o.isNull()) {
            return 1;
        } else {
            return Double.compare(getValue(), o.getValue());
        }
    }

    public StringBuilder appendTo(StringBuilder toAppendTo) {
        return appendTo(toAppendTo, Prefix.NONE);
    }

    /**
     * Prefix.appendTo writes the scaled number, a space and the prefix symbol, and the unit symbol
     * follows directly. For example, 2.412e9 with MEGA and "Hz" gives "2412.0 MHz".
     */
    public StringBuilder appendTo(StringBuilder toAppendTo, Prefix prefix) {
        prefix.appendTo(toAppendTo, value);
        toAppendTo.append(symbol);
        return toAppendTo;
    }

    private StringBuilder appendTo(StringBuilder toAppendTo, Prefix prefix, NumberFormat numberFormat) {
        prefix.appendTo(toAppendTo, value, numberFormat);
        toAppendTo.append(symbol);
        return toAppendTo;
    }

    protected boolean isNull() {
        return false;
    }

    public boolean isKnown() {
        return !isNull();
    }

    @Override
    public String toString() {
        // With Prefix.NONE, large values use Double.toString, for example "2.412E9 Hz".
        return appendTo(new StringBuilder()).toString();
    }

    public String toString(NumberFormat numberFormat) {
        return appendTo(new StringBuilder(), Prefix.NONE, numberFormat).toString();
    }

    @Override
    public int hashCode() {
        // The class hash is mixed in so equal values of different subclasses usually hash apart.
        // This matches equals, which also requires the same class.
        return doubleHashCode(value) ^ getClass().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        Quantity<?> that = (Quantity<?>)obj;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
        // doubleHashCode. The symbol is not compared.
        return Double.compare(this.getValue(), that.getValue()) == 0;
    }

    /**
     * 
     * @param value a double number which need to round
     * @param numberOfDecimals  the number of digits after the decimal point
     * @return the BigDecimal rounded double value
     */
    public static double round(double value, int numberOfDecimals) {
        // BigDecimal.valueOf throws NumberFormatException for NaN and infinities, so they are
        // returned unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // valueOf goes through Double.toString, so 2.675 is kept as the decimal 2.675. HALF_EVEN
        // at two decimals then gives 2.68, while 2.665 gives 2.66. A negative numberOfDecimals
        // rounds to tens, hundreds and so on.
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(numberOfDecimals, RoundingMode.HALF_EVEN);
        return bd.doubleValue();
    }

    public static int doubleHashCode(double value) {
        long bits = Double.doubleToLongBits(value);
        // Folds the 64 bits into 32 the same way Double.hashCode does.
        return (int)(bits ^ (bits >>> 32));
    }

}
