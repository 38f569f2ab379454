package com.opendesign.td;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It holds drawings in memory only and reads no DWG/DXF file: the program's own error path reports that.
 */
public class OdDbCurve extends OdDbEntity {

    protected final OdGePoint3d start = new OdGePoint3d();

    public void getStartPoint(OdGePoint3d point) {
        point.set(start.getX(), start.getY(), start.getZ());
    }

    /** Grows the extents by the curve's points (the start point; a line adds its end too). */
    void addTo(OdGeExtents3d extents) {
        extents.addPoint(start);
    }
}
