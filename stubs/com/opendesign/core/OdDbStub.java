package com.opendesign.core;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
/** The identity of one object in a drawing database. */
public class OdDbStub {

    private final Object object;

    public OdDbStub(Object object) {
        this.object = object;
    }

    public Object object() {
        return object;
    }
}
