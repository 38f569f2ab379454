/*
 * Stand-in for J2Native (com.smardec.j2native): a 16-bit unsigned integer.
 */
package com.smardec.j2native;

public class UInt16 extends NumericArgument {

    public UInt16() {
        super(16, false);
    }
}
