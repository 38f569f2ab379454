/*
 * Wraps the base plane graph so listeners only hear about vertices that have a position and edges
 * whose two ends both have positions. setVertex and connect pass edges to tryEdgeDelivery. It
 * either fires vertexAdded for each end and then edgeAdded, or parks the edge in bendingEdges
 * under each end still lacking a position. A later setVertex with a non-null position retries the
 * parked edges. deliveredVertices and deliveredEdges record what listeners have been told, so
 * disconnect, clearVertexPositions and clear fire removals only for those.
 */
package com.sellenia.plane.imp;

import com.sellenia.geometry.Point;
import com.sellenia.plane.ListenablePlaneGraph;
import com.sellenia.plane.PlaneGraphListener;
import com.sellenia.util.collections.ConcurrentlyModifiableCollection;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import org.apache.log4j.Logger;

/**
 * Extends the DefaultPlaneGraph by providing support for
 * PlaneGraphListener's. The events are delivered in the correct
 * order. That is, the edges are not delivered before its
 * bending points (vertices). When a vertex is
 * removed, the removeEdge events are delivered before
 * the removeVertex event.
 */

public class DefaultListenablePlaneGraph
    extends DefaultPlaneGraph implements ListenablePlaneGraph {

    /**
     * Listener add and remove are not synchronized on the graph; every fire method walks this
     * collection through forEachElement.
     */
    private ConcurrentlyModifiableCollection listeners =
        new ConcurrentlyModifiableCollection();

    /**
     * Holds IDs for which vertexAdded has fired without a later vertexRemoved; deliveredEdges does
     * the same for edgeAdded.
     */
    private HashSet deliveredVertices = new HashSet();
    private HashSet deliveredEdges = new HashSet();
    /**
     * Edges waiting for a position of one of their bending points,
     * keyed by the vertex that has no position yet
     */
    private MultiMap bendingEdges = new MultiHashMap();

    Logger logger = Logger.getLogger("com.sellenia.plane.graph");

    public DefaultListenablePlaneGraph() {
    }

    /**
     * Empties the delivery bookkeeping along with the base data and sends a single graphCleared
     * event instead of per-element removal events.
     */
    public synchronized void clear() {
        super.clear();
        deliveredVertices.clear();
        deliveredEdges.clear();
        bendingEdges.clear();
        fireGraphCleared();
    }

    /**
     * Fires edgeRemoved for every delivered edge before any vertexRemoved, keeping the
     * edges-before-vertices order on removal.
     */
    public synchronized void clearVertexPositions() {
        Iterator iter = deliveredEdges.iterator();
        while (iter.hasNext()) {
            fireEdgeRemoved(iter.next());
        }
        deliveredEdges.clear();
        iter = deliveredVertices.iterator();
        while (iter.hasNext()) {
            Object vertexID = iter.next();
            fireVertexRemoved(vertexID);
            // Parks each edge of this vertex so that a later setVertex with a position retries its
            // delivery.
            Collection vertexEdges = getEdges(vertexID);
            Iterator eIter = vertexEdges.iterator();
            while (eIter.hasNext()) {
                Object edgeID = eIter.next();
                bendingEdges.put(vertexID, edgeID);
            }
        }
        deliveredVertices.clear();
        super.clearVertexPositions();
    }

    /**
     * vertexMoved goes only to delivered vertices; an undelivered vertex is announced later
     * through tryEdgeDelivery, once one of its edges can be delivered.
     */
    public synchronized Point setVertex(Object vertexID, Point pos) {
        Point oldPos = super.setVertex(vertexID, pos);
        if (deliveredVertices.contains(vertexID)) {
            fireVertexMoved(vertexID, pos);
        }
        if (pos != null) {
            // Takes every edge parked under this vertex at once. For example, edge e joins A and
            // B, neither positioned, so connect parks e under both. setVertex(A, p) retries e,
            // finds B null and parks e under B again. setVertex(B, q) then fires vertexAdded A,
            // vertexAdded B and edgeAdded e.
            Collection bending =
                (Collection)bendingEdges.remove(vertexID);
            if (bending != null) {
                Iterator iter = bending.iterator();
                while (iter.hasNext()) {
                    tryEdgeDelivery(iter.next());
                }
            }
        }
        return oldPos;
    }

    /**
     * Delivery is attempted only once the base graph reports that both ends are attached.
     */
    public synchronized boolean connect(Object vertexID, Object edgeID) {
        boolean hasTwo = super.connect(vertexID, edgeID);
        if (hasTwo && !deliveredEdges.contains(edgeID)) {
            tryEdgeDelivery(edgeID);
        }
        return hasTwo;
    }

    /**
     * Delivers edgeID if both bending points have a position.
     * Otherwise the edge is remembered for the bending points
     * that have no position yet.
     */
    private void tryEdgeDelivery(Object edgeID) {
        // An edge can sit under several keys, or twice under one, in bendingEdges, so retries must
        // not fire edgeAdded twice.
        if (deliveredEdges.contains(edgeID)) {
            return;
        }
        // Null when the base graph no longer knows this edge ID, so there is nothing to deliver.
        Object vertices[] = getVertices(edgeID);
        if (vertices == null) {
            return;
        }
        Point pos1 = getVertex(vertices[0]);
        Point pos2 = getVertex(vertices[1]);
        if (pos1 == null || pos2 == null) {
            if (pos1 == null) {
                bendingEdges.put(vertices[0], edgeID);
            }
            if (pos2 == null) {
                bendingEdges.put(vertices[1], edgeID);
            }
        }
        else {
            // Ends are announced before the edge, so listeners never see an edge whose vertices
            // they do not know.
            tryVertexDelivery(vertices[0], pos1);
            tryVertexDelivery(vertices[1], pos2);
            fireEdgeAdded(edgeID, vertices[0], vertices[1]);
            deliveredEdges.add(edgeID);
        }
    }

    private void tryVertexDelivery(Object vertexID, Point pos) {
        if (!deliveredVertices.contains(vertexID)) {
            fireVertexAdded(vertexID, pos);
            deliveredVertices.add(vertexID);
        }
    }

    /**
     * edgeRemoved precedes vertexRemoved. The vertex is dropped only when it has no remaining
     * edges and had been delivered.
     */
    public synchronized boolean disconnect(Object vertexID, Object edgeID) {
        boolean ret = super.disconnect(vertexID, edgeID);
        if (deliveredEdges.remove(edgeID)) {
            fireEdgeRemoved(edgeID);
        }
        if (!hasEdges(vertexID) && deliveredVertices.remove(vertexID)) {
            fireVertexRemoved(vertexID);
        }
        return ret;
    }

    public void addGraphListener(PlaneGraphListener listener) {
        listeners.add(listener);
    }

    public void removeGraphListener(PlaneGraphListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each fire method logs at debug level, then calls every listener. The isEmpty check avoids
     * building the closure when nobody listens.
     */
    private void fireVertexAdded(final Object vertexID, final Point pos) {
        logger.debug("Vertex Added: " + vertexID + " " + pos);
        // skip the iteration if there are no listeners
        if (!listeners.isEmpty()) {
            listeners.forEachElement(new Closure() {
                public void execute(Object listener) {
                    ((PlaneGraphListener)listener).vertexAdded(vertexID, pos);
                }
            });
        }
    }

    private void fireVertexMoved(final Object vertexID, final Point pos) {
        logger.debug("Vertex Moved: " + vertexID + " " + pos);
        if (!listeners.isEmpty()) {
            listeners.forEachElement(new Closure() {
                public void execute(Object listener) {
                    ((PlaneGraphListener)listener).vertexMoved(vertexID, pos);
                }
            });
        }
    }

    private void fireVertexRemoved(final Object vertexID) {
        logger.debug("Vertex Removed: " + vertexID);
        if (!listeners.isEmpty()) {
            listeners.forEachElement(new Closure() {
                public void execute(Object listener) {
                    ((PlaneGraphListener)listener).vertexRemoved(vertexID);
                }
            });
        }
    }

    private void fireEdgeAdded(final Object edgeID,
                               final Object vertex1, final Object vertex2) {
        logger.debug("Edge added: " + edgeID + " " + vertex1 + " " + vertex2);
        if (!listeners.isEmpty()) {
            listeners.forEachElement(new Closure() {
                public void execute(Object listener) {
                    ((PlaneGraphListener)listener).edgeAdded(edgeID,
                                                             vertex1, vertex2);
                }
            });
        }
    }

    private void fireEdgeRemoved(final Object edgeID) {
        logger.debug("Edge removed: " + edgeID);
        if (!listeners.isEmpty()) {
            listeners.forEachElement(new Closure() {
                public void execute(Object listener) {
                    ((PlaneGraphListener)listener).edgeRemoved(edgeID);
                }
            });
        }
    }

    private void fireGraphCleared() {
        logger.debug("Graph Cleared");
        if (!listeners.isEmpty()) {
            listeners.forEachElement(new Closure() {
                public void execute(Object listener) {
                    ((PlaneGraphListener)listener).graphCleared();
                }
            });
        }
    }
}
