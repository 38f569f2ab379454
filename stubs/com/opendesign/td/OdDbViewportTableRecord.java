package com.opendesign.td;

import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdRxObject;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbViewportTableRecord extends OdDbSymbolTableRecord {

    public static OdDbViewportTableRecord cast(OdRxObject object) {
        return (OdDbViewportTableRecord) object;
    }

    public short circleSides() {
        return 100;
    }

    public boolean fastZoomsEnabled() {
        return true;
    }

    public boolean gridEnabled() {
        return false;
    }

    public OdGePoint2d gridIncrements() {
        return new OdGePoint2d(0.5, 0.5);
    }

    public boolean iconAtOrigin() {
        return true;
    }

    public boolean iconEnabled() {
        return true;
    }

    public boolean isUcsSavedWithViewport() {
        return true;
    }

    public boolean isometricSnapEnabled() {
        return false;
    }

    public OdGePoint2d lowerLeftCorner() {
        return new OdGePoint2d(0, 0);
    }

    public double snapAngle() {
        return 0.0;
    }

    public OdGePoint2d snapBase() {
        return new OdGePoint2d(0, 0);
    }

    public boolean snapEnabled() {
        return false;
    }

    public OdGePoint2d snapIncrements() {
        return new OdGePoint2d(0.5, 0.5);
    }

    public short snapPair() {
        return 0;
    }

    public boolean ucsFollowMode() {
        return false;
    }

    public OdGePoint2d upperRightCorner() {
        return new OdGePoint2d(1, 1);
    }
}
