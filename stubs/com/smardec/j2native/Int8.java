/*
 * Stand-in for J2Native (com.smardec.j2native): a 8-bit signed integer.
 */
package com.smardec.j2native;

public class Int8 extends NumericArgument {

    public Int8() {
        super(8, true);
    }
}
