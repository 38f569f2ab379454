package com.sellenia.plane.imp;

import com.sellenia.plane.EdgePolygonListener;
import com.sellenia.plane.EdgePolygonProvider;
import com.sellenia.util.collections.ConcurrentlyModifiableCollection;

import org.apache.commons.collections4.Closure;

/**
 * Abstract implementation for listeners with basic Set handling. Should be super
 * class for most of the EdgePolygonProvider implementation.
 */
public abstract class AbstractEdgePolygonProvider implements
    EdgePolygonProvider {

    /**
     * Set of edge listeners listening to the changes in the provider.
     */
    private ConcurrentlyModifiableCollection listeners =
        new ConcurrentlyModifiableCollection();

    /** {@inheritDoc} */
    public synchronized void addListener(final EdgePolygonListener listener) {
        // Adding and the initial delivery share this object's lock. A listener added while events
        // are still queued may also get edgeAdded for an edge that deliverPolygons already
        // reported, so listeners should tolerate repeats.
        listeners.add(listener);

        // This replays the current state so a late listener starts in step; the default
        // implementation delivers nothing.
        deliverPolygons(listener);
    }

    /** {@inheritDoc} */
    public void removeListener(final EdgePolygonListener listener) {
        listeners.remove(listener);
    }

    /**
     * Deliver polygons to given listener.
     * 
     * @param listener
     *            to get the edge polygons.
     */
    protected void deliverPolygons(final EdgePolygonListener listener) {
        // Just a default one, does nothing
    }

    /**
     * Fire edge added signal for the listeners.
     * 
     * @param edge
     *            identifier.
     */
    protected void fireEdgeAdded(final Object edge) {
        // The fire methods run on whatever thread calls them. In DefaultEdgePolygonProvider that
        // is whoever runs the queued EdgePolygonEvent.
        if (!listeners.isEmpty()) {
            listeners.forEachElement(new Closure() {
                public void execute(final Object listener) {
                    ((EdgePolygonListener) listener).edgeAdded(edge);
                }
            });
        }
    }

    /**
     * Fire edge polygon updated signal for the listeners.
     * 
     * @param edge
     *            identifier.
     */
    protected void fireEdgeUpdated(final Object edge) {
        if (!listeners.isEmpty()) {
            listeners.forEachElement(new Closure() {
                public void execute(final Object listener) {
                    ((EdgePolygonListener) listener).edgeUpdated(edge);
                }
            });
        }
    }

    /**
     * Fire edge polygon removed signal for the listeners.
     * 
     * @param edge
     *            identifier.
     */
    protected void fireEdgeRemoved(final Object edge) {
        if (!listeners.isEmpty()) {
            listeners.forEachElement(new Closure() {
                public void execute(final Object listener) {
                    ((EdgePolygonListener) listener).edgeRemoved(edge);
                }
            });
        }
    }
}
