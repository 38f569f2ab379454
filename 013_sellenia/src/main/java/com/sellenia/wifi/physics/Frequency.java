/*
 * Models a frequency held in hertz as a Quantity, so the inherited arithmetic and comparisons
 * return Frequency through newOfSameType. The factories scale kHz, MHz and GHz inputs up with
 * Prefix multipliers. The unit getters divide back down, and the int ones truncate.
 */
package com.sellenia.wifi.physics;

import java.text.DecimalFormat;
import java.text.ParseException;

public class Frequency extends Quantity<Frequency> {

    private static final DecimalFormat MEGAHERTZ_FORMAT = new DecimalFormat("0.0 MHz");

    public final static String HERTZ_SYMBOL = "Hz";

    public static Frequency parse(String s) throws ParseException {
        // Reads text shaped by the "0.0 MHz" pattern as megahertz: "2412.0 MHz" becomes 2.412e9
        // Hz.
        return megaHertz(MEGAHERTZ_FORMAT.parse(s).doubleValue());
    }

    public static Frequency fromSecondsPerTick(double secondPerTick) {
        // Takes the reciprocal of the period: 0.001 s per tick gives 1000 Hz, and a zero period
        // gives positive infinity.
        return hertz(1 / secondPerTick);
    }

    public static Frequency hertz(double value) {
        return new Frequency(value);
    }

    public static Frequency kiloHertz(double value) {
        return new Frequency(Prefix.KILO.multiply(value));
    }

    public static Frequency megaHertz(double value) {
        return new Frequency(Prefix.MEGA.multiply(value));
    }

    public static Frequency gigaHertz(double value) {
        return new Frequency(Prefix.GIGA.multiply(value));
    }

    /**
     * @param hertz value to set
     */
    public Frequency(double hertz) {
        super(hertz, HERTZ_SYMBOL);
    }

    @Override
    public Frequency newOfSameType(double value) {
        return Frequency.hertz(value);
    }

    /**
     * @return frequency in Hz as long
     */
    public long longValue() {
        return (long)getValue();
    }

    /**
     * @return frequency in GHz as double. E.g. 2.412, 5.180
     */
    public double toGigaHertzDouble() {
        return Prefix.GIGA.divide(getValue());
    }

    /**
     * @return frequency in MHz as int. E.g. 2412, 5180
     */
    public int toMegaHertz() {
        // The cast truncates toward zero: 2412.9 MHz gives 2412.
        return (int)Prefix.MEGA.divide(getValue());
    }

    /**
     * @return frequency in KHz as int. E.g. 2412000, 5180000
     */
    public int toKiloHertz() {
        // An int reaches 2147483647 kHz, about 2.1 THz; past that the cast saturates.
        return (int)Prefix.KILO.divide(getValue());
    }

}
