/*
 * Stand-in for J2Native (com.smardec.j2native): a 32-bit signed integer.
 */
package com.smardec.j2native;

public class Int32 extends NumericArgument {

    public Int32() {
        super(32, true);
    }
}
