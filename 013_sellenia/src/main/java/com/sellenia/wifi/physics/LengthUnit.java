package com.sellenia.wifi.physics;

import com.sellenia.locale.Messages;

import java.text.NumberFormat;

/**
 * The unit lengths are shown and entered in.
 */
public enum LengthUnit {
    METERS(Messages.getString("LengthUnit.Meters"), Messages.getString("LengthUnit.MetersAbbrev"), 2), //$NON-NLS-1$ //$NON-NLS-2$
    FEET(Messages.getString("LengthUnit.Feet"), Messages.getString("LengthUnit.FeetAbbrev"), 2); //$NON-NLS-1$ //$NON-NLS-2$

    private final String name;
    private final String abbrev;
    private final int defaultNumberOfDecimalsAccuracy;

    private LengthUnit(String name, String abbrev, int defaultNumberOfDecimalsAccuracy) {
        this.name = name;
        this.abbrev = abbrev;
        this.defaultNumberOfDecimalsAccuracy = defaultNumberOfDecimalsAccuracy;
    }

    public String getName() {
        return name;
    }

    public String getAbbrev() {
        return abbrev;
    }

    /**
     * How many metres one of this unit is.
     */
    public double getUnitInMeters() {
        return convertToMeters(1.0).toMetres();
    }

    /**
     * The length as a number in this unit.
     */
    public double convertFromMeters(Length length) {
        return this == FEET ? length.toFeet() : length.toMetres();
    }

    public double convertFromMeters(double metres) {
        return convertFromMeters(Length.metres(metres));
    }

    /**
     * A number in this unit as a length.
     */
    public Length convertToMeters(double value) {
        return this == FEET ? Length.feets(value) : Length.metres(value);
    }

    /**
     * As PowerUnit: the receiver is ignored and unit picks the result.
     */
    public double getLengthUnitValue(LengthUnit unit, Length length) {
        return unit.convertFromMeters(length);
    }

    public double getRoundedLengthUnitValue(LengthUnit unit, Length length) {
        return Quantity.round(unit.convertFromMeters(length), unit.defaultNumberOfDecimalsAccuracy);
    }

    /**
     * The length in this unit with the unit's abbreviation, e.g. "3.5 m".
     */
    public String display(Length length, NumberFormat format) {
        return format.format(convertFromMeters(length)) + " " + getAbbrev();
    }

    @Override
    public String toString() {
        return name;
    }
}
