package com.opendesign.td;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdRxClass;
import com.opendesign.core.OdRxObject;

import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbLine extends OdDbCurve {

    private final OdGePoint3d end = new OdGePoint3d();

    public static OdDbLine createObject() {
        return new OdDbLine();
    }

    public static OdDbLine cast(OdRxObject object) {
        return (OdDbLine) object;
    }

    public static OdRxClass desc() {
        return new OdRxClass(OdDbLine.class);
    }

    public void setStartPoint(OdGePoint3d point) {
        start.set(point.getX(), point.getY(), point.getZ());
    }

    public void setEndPoint(OdGePoint3d point) {
        end.set(point.getX(), point.getY(), point.getZ());
    }

    @Override
    void addTo(OdGeExtents3d extents) {
        super.addTo(extents);
        extents.addPoint(end);
    }

    @Override
    List<OdGePoint3d> drawPoints() {
        return Arrays.asList(start, end);
    }

    public void getEndPoint(OdGePoint3d point) {
        point.set(end.getX(), end.getY(), end.getZ());
    }
}
