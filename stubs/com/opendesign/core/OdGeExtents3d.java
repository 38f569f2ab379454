package com.opendesign.core;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdGeExtents3d {

    private OdGePoint3d min;
    private OdGePoint3d max;

    /** Grows the extents to hold the point. */
    public void addPoint(OdGePoint3d p) {
        if (min == null) {
            min = new OdGePoint3d(p.getX(), p.getY(), p.getZ());
            max = new OdGePoint3d(p.getX(), p.getY(), p.getZ());
        } else {
            min.set(Math.min(min.getX(), p.getX()), Math.min(min.getY(), p.getY()), Math.min(min.getZ(), p.getZ()));
            max.set(Math.max(max.getX(), p.getX()), Math.max(max.getY(), p.getY()), Math.max(max.getZ(), p.getZ()));
        }
    }

    public OdGePoint3d minPoint() {
        return min == null ? new OdGePoint3d() : min;
    }

    public OdGePoint3d maxPoint() {
        return max == null ? new OdGePoint3d() : max;
    }

    public OdGePoint3d center() {
        if (min == null) {
            return new OdGePoint3d();
        }
        return new OdGePoint3d((min.getX() + max.getX()) / 2, (min.getY() + max.getY()) / 2, (min.getZ() + max.getZ()) / 2);
    }
}
