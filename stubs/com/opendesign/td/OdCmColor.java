package com.opendesign.td;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdCmColor {

    private short red, green, blue;

    public void setRGB(short red, short green, short blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public short red() {
        return red;
    }

    public short green() {
        return green;
    }

    public short blue() {
        return blue;
    }

    public String colorName() {
        return toString();
    }

    @Override
    public String toString() {
        return red + "," + green + "," + blue;
    }
}
