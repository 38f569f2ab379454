package com.opendesign.td;

import com.opendesign.core.OdRxClass;
import com.opendesign.core.OdRxObject;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbArc extends OdDbCurve {

    public static OdDbArc cast(OdRxObject object) {
        return (OdDbArc) object;
    }

    public static OdRxClass desc() {
        return new OdRxClass(OdDbArc.class);
    }
}
