/*
 * Stand-in for J2Native (com.smardec.j2native): a 16-bit signed integer.
 */
package com.smardec.j2native;

public class Int16 extends NumericArgument {

    public Int16() {
        super(16, true);
    }
}
