/*
 * Holds an attenuation rate that is always stored in dB per meter, and converts it to and from a
 * chosen LengthUnit by scaling with that unit's length in meters. parse and
 * todBPerLengthUnitString both work with the "dB/<abbrev>" suffix built by makeSuffix. equals and
 * hashCode compare only the stored per-meter value.
 */
package com.sellenia.wifi.physics;

import com.sellenia.locale.Messages;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;

public class AttenuationFactor {

    private final double dBPerMeter;

    public AttenuationFactor(double dBPerMeter) {
        this.dBPerMeter = dBPerMeter;
    }

    public double todBPerMeter() {
        return dBPerMeter;
    }

    /**
     * Multiplies by the unit's length in meters: 0.5 dB/m over a unit of 0.3048 m gives 0.1524 per
     * unit.
     */
    public double todBPerLengthUnit(LengthUnit lengthUnit) {
        return todBPerMeter() * lengthUnit.getUnitInMeters();
    }

    public static AttenuationFactor dBPerMeter(double decibelsPerMeter) {
        return new AttenuationFactor(decibelsPerMeter);
    }

    /**
     * Inverse of todBPerLengthUnit: 0.1524 per unit of 0.3048 m is stored as 0.5 dB/m.
     */
    public static AttenuationFactor dBPerLengthUnit(double decibels, LengthUnit lengthUnit) {
        return new AttenuationFactor(decibels / lengthUnit.getUnitInMeters());
    }

    public String todBPerLengthUnitString(LengthUnit lengthUnit) {
        // Shows up to four decimals with no space before the suffix, e.g. 0.1524dB/ followed by
        // the unit abbreviation.
        String msgFormat = "{0,number,#.####}dB/{1}";
        return MessageFormat.format(msgFormat, todBPerLengthUnit(lengthUnit), lengthUnit.getAbbrev());
    }
    public static String makeSuffix(LengthUnit lengthUnit) {
        String msgFormat = "dB/{0}";
        return MessageFormat.format(msgFormat, lengthUnit.getAbbrev());
    }

    /**
     * Accepts the number with or without the unit's suffix. Either way the number is read as dB
     * per given unit and converted to per meter, and unparseable text raises ParseException from
     * DecimalFormat.
     */
    public static AttenuationFactor parse(String input, LengthUnit lengthUnit) throws ParseException {
        String suffix = makeSuffix(lengthUnit);
        if (input.endsWith(suffix)) {
            int index = input.indexOf(suffix);
            String valueString = input.substring(0, index);
            return parseFromDouble(lengthUnit, valueString);
        } else {
            return parseFromDouble(lengthUnit, input);
        }
    }

    private static AttenuationFactor parseFromDouble(LengthUnit lengthUnit, String valueString) throws ParseException {
        DecimalFormat format = new DecimalFormat("#.#");
        Number result = format.parse(valueString);
        return dBPerLengthUnit(result.doubleValue(), lengthUnit);
    }

    public static String descriptionFor(LengthUnit lengthUnit) {
        String msg = Messages.getString("Attenuation.Description");
        return MessageFormat.format(msg, makeSuffix(lengthUnit));
    }

    public boolean isNull() {
        return false;
    }

    public boolean isKnown() {
        return !isNull();
    }

    @Override
    public int hashCode() {
        // Double.hashCode and Double.compare both tell 0.0 from -0.0 and treat NaN as equal to
        // itself, so hash and equality agree.
        return new Double(dBPerMeter).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        AttenuationFactor that = (AttenuationFactor)obj;
        return Double.compare(that.dBPerMeter, dBPerMeter) == 0;
    }

    @Override
    public String toString() {
        // Always prints per meter, whatever unit was used for input.
        return dBPerMeter + makeSuffix(LengthUnit.METERS);
    }

}
