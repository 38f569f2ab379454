package com.sellenia.survey.physics;

import java.text.DecimalFormat;

/**
 * The ratio of two powers in logarithmic scale:
 * 10 * log<sub>10</sub>(P<sub>1</sub> / 1mW),
 * <br>with P<sub>1</sub> in mW.
 * <p>
 * A power of 0 dBm (0 dB relative to a milliwatt) equals 1mW. A power of 100
 * dBm equals 10^10 mW. The power can also be negative, for example -90 dBm
 * equals 10^-9 mW.
 */
public class Decibel implements Comparable<Decibel>
{
    /**
     * Both the symbol and the format pattern come from the message bundle when the class loads.
     */
    public static final String DECIBEL_SYMBOL = Messages.getString("Decibel.symbol");
    
    private static final String DECIBEL_PATTERN = Messages.getString("Decibel.pattern");
    
    private final double value;
    
    public Decibel(double value)
    {
        this.value = value;
    }
    
    public double toDecibelValue()
    {
        return value;
    }

    public int compareTo(Decibel o)
    {
        return Double.compare(value, o.value);
    }
    
    @Override
    public int hashCode()
    {
        return new Double(value).hashCode();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Only an exact class match counts, so an instance of a subclass never equals a Decibel.
        if (!obj.getClass().equals(getClass()))
        {
            return false;
        }
        
        final Decibel that = (Decibel)obj;
        // With ==, NaN never equals itself and 0.0 equals -0.0, while compareTo puts -0.0 before
        // 0.0.
        return (that.value == this.value);
    }
    
    @Override
    public String toString()
    {
        // A new DecimalFormat is built on every call.
        return new DecimalFormat(DECIBEL_PATTERN).format(this.value);
    }
}
