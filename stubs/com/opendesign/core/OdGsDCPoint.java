package com.opendesign.core;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdGsDCPoint {

    public final int x, y;

    public OdGsDCPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
