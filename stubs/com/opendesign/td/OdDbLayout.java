package com.opendesign.td;

import com.opendesign.core.OdRxObject;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbLayout extends OdDbObject {

    private final String name;

    public OdDbLayout(String name) {
        this.name = name;
    }

    public static OdDbLayout cast(OdRxObject object) {
        return (OdDbLayout) object;
    }

    public String getLayoutName() {
        return name;
    }
}
