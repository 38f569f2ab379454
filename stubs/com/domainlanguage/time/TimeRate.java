/*
 * Stand-in for the timeandmoney library's TimeRate (com.domainlanguage.time; not served by Maven Central),
 * written from this program's callers: a quantity per unit of time.
 */
package com.domainlanguage.time;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TimeRate {
    private final BigDecimal quantity;
    private final Duration unit;

    public TimeRate(double quantity, Duration unit) {
        this(BigDecimal.valueOf(quantity), unit);
    }

    public TimeRate(BigDecimal quantity, Duration unit) {
        this.quantity = quantity;
        this.unit = unit;
    }

    /** The quantity over the given duration, kept as exact as the scale of the quantity allows. */
    public BigDecimal over(Duration duration) {
        return over(duration, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal over(Duration duration, int roundingRule) {
        return over(duration, quantity.scale(), roundingRule);
    }

    public BigDecimal over(Duration duration, int scale, int roundingRule) {
        return quantity.multiply(BigDecimal.valueOf(duration.inMilliseconds()))
                .divide(BigDecimal.valueOf(unit.inMilliseconds()), scale, RoundingMode.valueOf(roundingRule));
    }

    @Override
    public String toString() {
        return quantity + " per " + unit;
    }
}
