package com.opendesign.td;

import com.opendesign.core.OdRxObject;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It holds drawings in memory only and reads no DWG/DXF file: the program's own error path reports that.
 */
public class OdDbDimStyleTable extends OdDbSymbolTable<OdDbDimStyleTableRecord> {

    public static OdDbDimStyleTable cast(OdRxObject object) {
        return (OdDbDimStyleTable) object;
    }
}
