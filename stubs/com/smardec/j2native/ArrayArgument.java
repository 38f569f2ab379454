/*
 * Stand-in for J2Native (com.smardec.j2native): an inline array of arguments in a structure.
 */
package com.smardec.j2native;

public class ArrayArgument extends Argument {

    private final Argument[] elements;

    public ArrayArgument(Argument[] elements) {
        this.elements = elements;
    }

    public Argument[] getElements() {
        return elements;
    }
}
