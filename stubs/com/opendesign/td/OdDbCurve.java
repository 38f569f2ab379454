package com.opendesign.td;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;

import java.util.Collections;
import java.util.List;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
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

    /** The points it is drawn through, one straight segment between each two (none for curves not read). */
    List<OdGePoint3d> drawPoints() {
        return Collections.emptyList();
    }
}
