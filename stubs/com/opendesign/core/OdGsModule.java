package com.opendesign.core;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It holds drawings in memory only and reads no DWG/DXF file: the program's own error path reports that.
 */
public class OdGsModule extends OdRxObject {

    public static OdGsModule cast(OdRxObject object) {
        return (OdGsModule) object;
    }

    public OdGsDevice createBitmapDevice() {
        return new OdGsDevice();
    }
}
