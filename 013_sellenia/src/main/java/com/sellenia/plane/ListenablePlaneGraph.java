package com.sellenia.plane;

/**
 * Interface to listen the plane graph for changes.
 */
public interface ListenablePlaneGraph {

    /** Role of the interface. */
    final String ROLE = ListenablePlaneGraph.class.getName();

    /**
     * Add listener to get updates from the changes in the graph.
     * 
     * @param listener
     *            the updates.
     */
    void addGraphListener(final PlaneGraphListener listener);

    /**
     * Remove listener from the graph listener list.
     * 
     * @param listener
     *            to be removed.
     */
    void removeGraphListener(final PlaneGraphListener listener);
}
