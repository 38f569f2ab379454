/*
 * Stand-in for J2Native (com.smardec.j2native): a 8-bit unsigned integer.
 */
package com.smardec.j2native;

public class UInt8 extends NumericArgument {

    public UInt8() {
        super(8, false);
    }
}
