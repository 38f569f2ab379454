/*
 * Value holder for one edge on a floor: a floor id and two 3D end points set in the constructor.
 * Getters expose the floor id and both x and y values, while the z values appear only in toString.
 */
package com.sellenia.tracking;

/**
 * An edge between two 3D points on a floor.
 */
public class FloorEdge {
    
    public FloorEdge(long floorId,
                     double x1, double y1, double z1,
                     double x2, double y2, double z2) {
        this.floorId = floorId;
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
    }

    public long getFloorId() {
        return floorId;
    }

    public double getX1() {
        return x1;
    }

    public double getX2() {
        return x2;
    }

    public double getY1() {
        return y1;
    }

    public double getY2() {
        return y2;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("FloorEdge: floorId=" + floorId);
        b.append(" (x1=" + x1);
        b.append(" y1=" + y1);
        b.append(" z1=" + z1);
        b.append(") ( x2=" + x2);
        b.append(" y2=" + y2);
        // The text ends with a newline, so consecutive edges print on separate lines.
        b.append(" z2=" + z2 + ")\n");
        return b.toString();
    }

    /**
     * Package-private and not final, so code in this package can change an edge after
     * construction.
     */
    long floorId;
    double x1;
    double x2;
    double y1;
    double y2;
    double z1;
    double z2;
}
