package com.opendesign.td;

import com.opendesign.core.OdRxClass;
import com.opendesign.core.OdRxObject;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbText extends OdDbEntity {

    private String text = "";

    public static OdDbText cast(OdRxObject object) {
        return (OdDbText) object;
    }

    public static OdRxClass desc() {
        return new OdRxClass(OdDbText.class);
    }

    public String textString() {
        return text;
    }
}
