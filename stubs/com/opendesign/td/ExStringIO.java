package com.opendesign.td;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It holds drawings in memory only and reads no DWG/DXF file: the program's own error path reports that.
 */
public class ExStringIO {

    private final String input;

    private ExStringIO(String input) {
        this.input = input;
    }

    public static ExStringIO create(String input) {
        return new ExStringIO(input);
    }

    public String input() {
        return input;
    }
}
