package com.sellenia.plane;

import com.sellenia.geometry.Polygon;

/**
 * EdgePolygonProvider represents a service that provide polygon representation
 * of the edges in a graph (Plane). EdgePolygonProvider can reflect possible
 * change in the edge polygons to listeners.
 */
public interface EdgePolygonProvider {

    /** Role of the interface. */
    final String ROLE = EdgePolygonProvider.class.getName();

    /**
     * Get polygon representation on the edge identified by the given
     * identifier. The identifier should be equal to the ones used in the graph,
     * where the edge point lookups are performed.
     * 
     * @param edgeID
     *            identifier of the edge.
     * @return polygon representation of the given edge object.
     */
    Polygon getEdgePolygon(final Object edgeID);

    /**
     * Get details information of the currently tracked edges. The details
     * involve edge it width, width points and polygon reference. In case of
     * changes happen the returned objects may have older data. The listener will
     * get updates for changes only identifier of edges are given.
     * 
     * @return details on the edges managed by the instance.
     */
    EdgeDetails[] getEdgeDetails();

    /**
     * Set scale as a double precision number.
     * @param scale on which the width of the edge polygons should be scaled.
     */
    void setScale(final double scale);

    /**
     * Add listener for the changes in the edge polygons in the graph.
     * 
     * @param listener
     *            EdgePolygonListener
     */
    void addListener(final EdgePolygonListener listener);

    /**
     * Remove a listener from changes in the edge polygons in the graph.
     * 
     * @param listener
     *            EdgePolygonListener
     */
    void removeListener(final EdgePolygonListener listener);
}
