/*
 * Stand-in for the timeandmoney library's Ratio (com.domainlanguage.base; not served by Maven Central),
 * written from this program's callers: a numerator over a denominator.
 */
package com.domainlanguage.base;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Ratio {
    private final BigDecimal numerator;
    private final BigDecimal denominator;

    public Ratio(BigDecimal numerator, BigDecimal denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public static Ratio of(BigDecimal numerator, BigDecimal denominator) {
        return new Ratio(numerator, denominator);
    }

    public BigDecimal decimalValue(int scale, int roundingRule) {
        return numerator.divide(denominator, scale, RoundingMode.valueOf(roundingRule));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ratio && ((Ratio) other).numerator.equals(numerator)
                && ((Ratio) other).denominator.equals(denominator);
    }

    @Override
    public int hashCode() {
        return numerator.hashCode() ^ denominator.hashCode();
    }

    @Override
    public String toString() {
        return numerator + "/" + denominator;
    }
}
