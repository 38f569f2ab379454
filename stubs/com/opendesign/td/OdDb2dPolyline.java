package com.opendesign.td;

import com.opendesign.core.OdRxClass;
import com.opendesign.core.OdRxObject;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDb2dPolyline extends OdDbCurve {

    public static OdDb2dPolyline cast(OdRxObject object) {
        return (OdDb2dPolyline) object;
    }

    public static OdRxClass desc() {
        return new OdRxClass(OdDb2dPolyline.class);
    }
}
