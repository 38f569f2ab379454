/*
 * Wraps one scale value, in units per metre, as an immutable value object whose equals and
 * hashCode both compare the double through Double.doubleToLongBits, so the two stay consistent.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

public class MapScale {

    private final double unitsPerMeter;

    public MapScale(double unitsPerMeter) {
        this.unitsPerMeter = unitsPerMeter;
    }

    public double getUnitsPerMeter() {
        return unitsPerMeter;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(unitsPerMeter);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MapScale other = (MapScale) obj;
        // Comparing bits makes NaN equal to NaN, but 0.0 unequal to -0.0, unlike a plain == on
        // doubles.
        if (Double.doubleToLongBits(unitsPerMeter) != Double.doubleToLongBits(other.unitsPerMeter))
            return false;
        return true;
    }
}
