package com.sellenia.plane;

/**
 * Provide services to get the information of an edge using the identifier of
 * the edge.
 */
public interface EdgeInfoProvider {

    /** Role of the interface. */
    final String ROLE = EdgeInfoProvider.class.getName();

    /**
     * Return the full width of the edge.
     * 
     * @param edgeID
     *            identifier of the edge.
     * @return edge width.
     */
    double getEdgeWidth(final Object edgeID);

    /**
     * Get the absorption value of the edge.
     * 
     * @param edgeID
     *            edge identifier.
     * @return absorption value of the edge.
     */
    double getEdgeAbsorption(final Object edgeID);

    /**
     * Get the preDefined type of the edge.
     * 
     * @param edgeID
     *            edge identifier.
     * @return edge type or null.
     */
    Object getEdgeType(final Object edgeID);

    /**
     * Add an EdgePropertiesListener as a listener for EdgeInfoProvider
     * changes.
     * 
     * @param listener
     *            listener to be set.
     */
    void addEdgePropertiesListener(final EdgePropertiesListener listener);

    /**
     * Remove an EdgePropertiesListener as a listener for EdgeInfoProvider
     * updates.
     * 
     * @param listener
     *            listener to be removed.
     */
    void removeEdgePropertiesListener(final EdgePropertiesListener listener);
}
