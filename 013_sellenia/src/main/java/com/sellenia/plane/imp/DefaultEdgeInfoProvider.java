/*
 * Answers edge width, absorption and type queries from records kept in a map by edge ID; an ID
 * without a record yields NaN for width and absorption and null for type. Storing a record sends
 * no signal to the properties listeners held by the superclass.
 */
package com.sellenia.plane.imp;

import java.util.HashMap;

/**
 * EdgeInfoProvider with setters.
 */
public class DefaultEdgeInfoProvider extends AbstractEdgeInfoProvider {

    private HashMap<Object, EdgeInfo> edges = new HashMap<>();

    /**
     * Add or replace edge information.
     * 
     * @param edgeInfo
     *            to be added or replaced.
     */
    public void addEdge(final EdgeInfo edgeInfo) {
        // Keyed by the record's own ID, so a record whose ID is already present replaces the old
        // one.
        edges.put(edgeInfo.getEdgeID(), edgeInfo);
    }

    // ------------------------------------------------------------------------
    // Edge Manager
    // ------------------------------------------------------------------------

    /** {@inheritDoc} */
    public double getEdgeAbsorption(final Object edgeID) {
        EdgeInfo eInfo = edges.get(edgeID);
        return eInfo != null ? eInfo.getAbsorption() : Double.NaN;
    }

    /** {@inheritDoc} */
    public Object getEdgeType(final Object edgeID) {
        EdgeInfo eInfo = edges.get(edgeID);
        return eInfo != null ? eInfo.getEdgeType() : null;
    }

    /** {@inheritDoc} */
    public double getEdgeWidth(final Object edgeID) {
        EdgeInfo eInfo = edges.get(edgeID);
        return eInfo != null ? eInfo.getWidth() : Double.NaN;
    }

}
