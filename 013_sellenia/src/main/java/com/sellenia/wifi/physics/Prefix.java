/*
 * Defines SI scale factors as fixed constants that scale values up (multiply) and down (divide),
 * and render or read text such as "2.4 G". Quantity.appendTo divides its value by a prefix and
 * then appends its unit symbol. parseValue reverses this: it strips the unit symbol, reads the
 * number and the prefix symbol, and multiplies back to base units. The constructor is private, so
 * the constants declared here are the only instances.
 */
package com.sellenia.wifi.physics;

import com.sellenia.locale.Localization;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

@SuppressWarnings({"nls","hiding","boxing"})
public class Prefix {

    public static final Prefix NONE = new Prefix("", "", 1);

    public static final Prefix MILLI = new Prefix("milli", "m", 0.001);

    public static final Prefix CENTI = new Prefix("centi", "c", 0.01);

    public static final Prefix DECI = new Prefix("deci", "d", 0.1);

    public static final Prefix KILO = new Prefix("kilo", "k", 1000.0);

    public static final Prefix MEGA = new Prefix("mega", "M", 1000.0 * 1000.0);

    public static final Prefix GIGA = new Prefix("giga", "G", 1000.0 * 1000.0 * 1000.0);

    // Lookup table for findPrefixBySymbol; NONE is left out, so an empty symbol finds nothing
    // here.
    private static final Prefix[] PREFIXES = { MILLI, CENTI, DECI, KILO, MEGA, GIGA };

    private final String name;

    private final String symbol;

    private final double decimalValue;

    private Prefix(String name, String symbol, double decimalValue) {
        this.name = name;
        this.symbol = symbol;
        this.decimalValue = decimalValue;
    }

    public double getDecimalValue() {
        return decimalValue;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public double multiply(double value) {
        return decimalValue * value;
    }

    public double divide(double value) {
        return value / decimalValue;
    }

    // Writes the scaled value, a space and the prefix symbol: MEGA with 2.412e9 gives "2412.0 M",
    // to which Quantity then appends its unit, such as Hz.
    public StringBuilder appendTo(StringBuilder toAppendTo, double value) {
        toAppendTo.append(this.divide(value));
        toAppendTo.append(" ");
        toAppendTo.append(getSymbol());
        return toAppendTo;
    }

    // Same as the plain overload, except that numberFormat renders the scaled number.
    public StringBuilder appendTo(StringBuilder toAppendTo, double value, NumberFormat numberFormat) {
        toAppendTo.append(numberFormat.format(this.divide(value)));
        toAppendTo.append(" ");
        toAppendTo.append(getSymbol());
        return toAppendTo;
    }

    @Override
    public int hashCode() {
        // A constant keeps the hashCode contract, since equal prefixes always get equal codes.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        Prefix that = (Prefix)obj;
        return that.symbol.equals(symbol) && that.name.equals(name) && that.decimalValue == decimalValue;
    }

    @Override
    public String toString() {
        return symbol;
    }

    // Linear scan that returns null when no entry has the symbol, including for the empty string.
    public static Prefix findPrefixBySymbol(String s) {
        Prefix prefix = null;
        for (int i = 0; i < PREFIXES.length; i++) {
            if (s.equals(PREFIXES[i].getSymbol())) {
                prefix = PREFIXES[i];
            }
        }
        return prefix;
    }

    public static double parseValue(String s, String symbol) throws ParseException {
        return parseValue(s, symbol, Locale.getDefault());
    }

    public static double parseValue(String s, String symbol, Locale locale) throws ParseException {
        // Strips symbol.length() trailing characters without checking that they match the symbol:
        // "2.4 GHz" with "Hz" leaves "2.4 G".
        return parseValue(s.substring(0, s.length() - symbol.length()), locale);
    }

    private static double parseValue(String s, Locale locale) throws ParseException {
        // Expects a number, one space, then the prefix text: "2.4 G" yields 2.4 and "G", and GIGA
        // scales this to 2.4e9.
        MessageFormat format = new MessageFormat("{0, number} {1}");
        format.setFormat(0, Localization.createDefaultDecimalFormat(1));
        Object[] objects = format.parse(s);
        String prefixString = (String)objects[1];
        double value = ((Number)objects[0]).doubleValue();
        // An empty prefix text must be mapped to NONE here, because findPrefixBySymbol has no
        // entry for it.
        Prefix prefix = prefixString.isEmpty() ? NONE : findPrefixBySymbol(prefixString);
        return prefix.multiply(value);
    }

}
