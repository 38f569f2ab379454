/*
 * Stand-in for J2Native (com.smardec.j2native): a native struct made of the arguments given to
 * initialize, in layout order, packed to the given alignment. Java-side only.
 */
package com.smardec.j2native;

public class Structure extends Argument {

    private Argument[] fields;
    private final int alignment;

    public Structure(Argument[] fields, int alignment) {
        this.fields = fields;
        this.alignment = alignment;
    }

    protected void initialize(Argument[] fields) {
        this.fields = fields;
    }

    public Argument[] getFields() {
        return fields;
    }

    public int getAlignment() {
        return alignment;
    }
}
