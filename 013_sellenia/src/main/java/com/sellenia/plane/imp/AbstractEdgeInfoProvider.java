package com.sellenia.plane.imp;

import com.sellenia.plane.EdgeInfoProvider;
import com.sellenia.plane.EdgePropertiesListener;
import com.sellenia.util.collections.ConcurrentlyModifiableCollection;

import org.apache.commons.collections4.Closure;

/**
 * Abstract implementation for listeners with basic Set handling. Should be super
 * class for most of the EdgeInfoProvider implementation.
 */
public abstract class AbstractEdgeInfoProvider implements EdgeInfoProvider {

    /**
     * Set of edge listeners listening to the changes in the provider.
     */
    private ConcurrentlyModifiableCollection listeners =
        new ConcurrentlyModifiableCollection();

    /** {@inheritDoc} */
    public void addEdgePropertiesListener(
        final EdgePropertiesListener listener) {
        listeners.add(listener);
    }

    /** {@inheritDoc} */
    public void removeEdgePropertiesListener(
        final EdgePropertiesListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fire update signals to listeners.
     * 
     * @param edgeID
     *            of the changed edge.
     */
    protected void fireEdgePropertiesUpdated(final Object edgeID) {
        // This check skips building the closure when no listener is registered.
        if (!listeners.isEmpty()) {
            // Each listener is called in turn on the calling thread with the same edge ID. The
            // cast holds because only EdgePropertiesListener instances can be added.
            listeners.forEachElement(new Closure() {
                public void execute(final Object listener) {
                    ((EdgePropertiesListener) listener)
                        .edgePropertiesUpdated(edgeID);
                }
            });
        }
    }
}
