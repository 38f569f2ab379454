/*
 * Stand-in for the native geometry library's triangle (com.sellenia.nativelib, in no part): three point indices
 * into its field.
 */
package com.sellenia.nativelib;

public final class Triangle {

    private final int i1;
    private final int i2;
    private final int i3;

    public Triangle(int i1, int i2, int i3) {
        this.i1 = i1;
        this.i2 = i2;
        this.i3 = i3;
    }

    public int getI1() {
        return i1;
    }

    public int getI2() {
        return i2;
    }

    public int getI3() {
        return i3;
    }
}
