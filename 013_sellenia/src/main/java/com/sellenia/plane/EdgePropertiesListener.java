package com.sellenia.plane;

/**
 * EdgePropertiesListener providing interface for updated properties of the
 * edges of a graph, i.e. all but nameID of the edge.
 */
public interface EdgePropertiesListener {

    /**
     * Called when the edge has had property updates. This will lead additional
     * updates to the edge polygon listeners and graph representation.
     * 
     * @param edgeID
     *            identifier of the edge.
     */
    void edgePropertiesUpdated(final Object edgeID);
}
