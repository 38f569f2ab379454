package com.opendesign.td;

import com.opendesign.core.OdRxObject;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbDimStyleTableRecord extends OdDbSymbolTableRecord implements OdDbDimensionVariables {

    public static OdDbDimStyleTableRecord cast(OdRxObject object) {
        return (OdDbDimStyleTableRecord) object;
    }

    public int getArcSymbolType() {
        return 0;
    }

    public double getExtLineFixLen() {
        return 0.0;
    }

    public boolean getExtLineFixLenEnable() {
        return false;
    }

    public double getJogAngle() {
        return 0.0;
    }

    public boolean isModifiedForRecompute() {
        return false;
    }
}
