/*
 * Immutable value holder for one edge's ID, width, absorption and type, all set once in the
 * constructor and read through final getters.
 */
package com.sellenia.plane.imp;

public class EdgeInfo {
    private final Object edgeID;
    private final double width;
    private final double absorption;
    private final Object edgeType;

    /**
     * The absorbtion parameter is stored into the absorption field; no value is checked or
     * converted.
     */
    public EdgeInfo(Object edgeID, double width, double absorbtion, Object edgeType) {
        this.edgeID                     = edgeID;
        this.width                      = width;
        this.absorption                 = absorbtion;
        this.edgeType                   = edgeType;
    }

    public final double getAbsorption() {
        return absorption;
    }

    public final Object getEdgeID() {
        return edgeID;
    }

    public final Object getEdgeType() {
        return edgeType;
    }

    public final double getWidth() {
        return width;
    }
}
