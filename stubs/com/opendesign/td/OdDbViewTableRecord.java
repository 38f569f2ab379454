package com.opendesign.td;

import com.opendesign.core.OdRxObject;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbViewTableRecord extends OdDbSymbolTableRecord {

    public static OdDbViewTableRecord cast(OdRxObject object) {
        return (OdDbViewTableRecord) object;
    }

    public String getCategoryName() {
        return "";
    }

    public String getLayerState() {
        return "";
    }

    public OdDbObjectId getLayout() {
        return new OdDbObjectId(null);
    }

    public boolean isPaperspaceView() {
        return false;
    }

    public boolean isUcsAssociatedToView() {
        return false;
    }

    public boolean isViewAssociatedToViewport() {
        return false;
    }
}
