package com.sellenia.plane;

import com.sellenia.geometry.Point;

/**
 * Listener to listen updates and changes to the graph plane.
 */
public interface PlaneGraphListener {

    /**
     * Callback to tell that graph was cleared.
     */
    void graphCleared();

    /**
     * Callback to tell that a vertex was added to the graph.
     * 
     * @param vertex
     *            id of the added vertex.
     * @param pos
     *            Added Point.
     */
    void vertexAdded(final Object vertex, final Point pos);

    /**
     * Callback to tell that a vertex was removed from the graph.
     * 
     * @param vertex
     *            id of the removed vertex.
     */
    void vertexRemoved(final Object vertex);

    /**
     * Callback to tell that vertex changed its position on the plane in the
     * graph.
     * 
     * @param vertex
     *            id of the changed position.
     * @param pos
     *            Point of the vertex.
     */
    void vertexMoved(final Object vertex, final Point pos);

    /**
     * Callback to tell that an edge (between two vertexes) was added.
     * 
     * @param edge
     *            id of the added edge.
     * @param vertex1
     *            id of the one edge end.
     * @param vertex2
     *            id of the other edge end.
     */
    void edgeAdded(final Object edge, final Object vertex1,
       final Object vertex2);

    /**
     * Callback to tell that an edge was removed from the graph.
     * 
     * @param edge
     *            id of the removed edge.
     */
    void edgeRemoved(final Object edge);
}
