package com.sellenia.plane;

/**
 * Listener for changes in the edge-polygon representation. In principle -
 * directly and transitively - when graph changes, edge polygons can be changed.
 * The changes are reflected to listeners.
 */
public interface EdgePolygonListener {

    /**
     * Called when EdgePolygonProvider instance send signal that all edges have
     * been removed. The listener has to clear and reset its age-old state.
     */
    void allEdgesRemoved();

    /**
     * Called when EdgePolygonProvider instance sent signal that an edge with
     * the given identifier has been added (and its polygon generated).
     * 
     * @param edgeID
     *            identifier of the edge.
     */
    void edgeAdded(final Object edgeID);

    /**
     * Called when EdgePolygonProvider instance sent signal that an edge with
     * the given identifier has its polygon changed.
     * 
     * @param edgeID
     *            identifier of the edge.
     */
    void edgeUpdated(final Object edgeID);

    /**
     * Called when EdgePolygonProvider instance sent signal that an edge with
     * the given identifier has been removed (and its polygon deleted).
     * 
     * @param edgeID
     *            identifier of the edge.
     */
    void edgeRemoved(final Object edgeID);
}
