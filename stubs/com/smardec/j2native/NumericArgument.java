/*
 * Stand-in for J2Native (com.smardec.j2native): common base of the integer argument types, which
 * hold their value masked to their width (signed or unsigned).
 */
package com.smardec.j2native;

public abstract class NumericArgument extends Argument {

    private final int bits;
    private final boolean signed;
    private long value;

    protected NumericArgument(int bits, boolean signed) {
        this.bits = bits;
        this.signed = signed;
    }

    public void setValue(long newValue) {
        long mask = (1L << bits) - 1;
        long masked = newValue & mask;
        if (signed && (masked & (1L << (bits - 1))) != 0) {
            masked -= 1L << bits;
        }
        value = masked;
    }

    public long longValue() {
        return value;
    }

    public int intValue() {
        return (int) value;
    }

    public short shortValue() {
        return (short) value;
    }

    public double doubleValue() {
        return value;
    }

    public boolean booleanValue() {
        return value != 0;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
