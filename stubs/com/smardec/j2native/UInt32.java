/*
 * Stand-in for J2Native (com.smardec.j2native): a 32-bit unsigned integer.
 */
package com.smardec.j2native;

public class UInt32 extends NumericArgument {

    public UInt32() {
        super(32, false);
    }
}
