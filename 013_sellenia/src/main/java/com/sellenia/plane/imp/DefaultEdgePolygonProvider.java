/*
 * Mirrors a listenable plane graph as vertex and edge records, builds each edge's outline polygon
 * on demand, and tells its own listeners about added, changed and removed polygons through events
 * put on a worker queue, whose run calls the superclass fire methods. Graph callbacks and width
 * changes from the edge-properties provider stamp affected records with a new dirty mark, which
 * drops cached polygons and angles and makes each touched vertex re-sort its edges by angle before
 * the next lookup. The graph, provider and queue must be set, by the three-argument constructor or
 * by service, before initialize registers the listeners.
 */
package com.sellenia.plane.imp;

import com.sellenia.activity.ConcurrentWorker;
import com.sellenia.activity.DefaultWorkerQueue;
import com.sellenia.activity.WorkerQueue;
import com.sellenia.geometry.Geometry;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.math.util.BasicMathUtils;
import com.sellenia.plane.EdgeDetails;
import com.sellenia.plane.EdgeInfoProvider;
import com.sellenia.plane.EdgePolygonListener;
import com.sellenia.plane.EdgePropertiesListener;
import com.sellenia.plane.ListenablePlaneGraph;
import com.sellenia.plane.PlaneGraphListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

/**
 * Default EdgePolygonProvider that builds edge polygons from the changes of a
 * listenable plane graph and signals polygon changes to its listeners.
 */
public class DefaultEdgePolygonProvider
    extends
        AbstractEdgePolygonProvider
    implements
        PlaneGraphListener,
        EdgePropertiesListener,
        Initializable,
        Serviceable {

    /**
     * The plane graph to be listened for the changes in the edges.
     */
    private ListenablePlaneGraph graph;

    /**
     * Edge manager to get edge information like width of the edge.
     */
    private EdgeInfoProvider edgeManager;

    /**
     * Records of edges reported by edgeAdded, keyed by edge ID; entries leave only through
     * edgeRemoved or graphCleared.
     */
    private final HashMap<Object, EdgeInfo> edges = new HashMap<>();

    /**
     * Filled on demand by getVertexInfo, so an edge can create a record for a vertex whose
     * position stays null until vertexAdded or vertexMoved sets it.
     */
    private final HashMap<Object, VertexInfo> vertices = new HashMap<>();

    private WorkerQueue queue;

    /**
     * NaN until setScale is called; while it is NaN, every edge reports width 1.
     */
    private double scale = Double.NaN;

    // Message types of changes happened in the graph.
    final static int ADDED = 1;

    final static int UPDATED = 2;

    final static int REMOVED = 3;

    /**
     * Incremented before every use, so each change gets a fresh mark; VertexInfo.setDirty skips a
     * vertex already holding the current mark, which ends the spread after one visit.
     */
    private int nextDirtyMark = 0;

    /**
     * Constructor. Registers the instance as listener of the graph and the
     * edge manager.
     * 
     * @param graph
     *            to listen edges and polygons.
     * @param edgeManager
     *            that gives additional information of the edges.
     * @param queue
     *            fire signals.
     */
    public DefaultEdgePolygonProvider(final ListenablePlaneGraph graph,
        final EdgeInfoProvider edgeManager, final WorkerQueue queue) {
        this.graph = graph;
        this.edgeManager = edgeManager;
        this.queue = queue;

        // Registration comes last because initialize uses the graph and edge manager set just
        // above.
        initialize();
    }

    /**
     * Default constructor for serviceable use.
     */
    public DefaultEdgePolygonProvider() {
        /* Empty */
    }

    /** {@inheritDoc} */
    public synchronized void service(final ServiceManager manager)
        throws ServiceException {
        // The class name used for the graph lookup equals ListenablePlaneGraph.ROLE. Listeners are
        // not registered here, so initialize has to follow, as the Avalon lifecycle does after
        // service.
        this.edgeManager = (EdgeInfoProvider) manager
            .lookup(EdgeInfoProvider.ROLE);
        this.graph = (ListenablePlaneGraph) manager
            .lookup(ListenablePlaneGraph.class.getName());

        ConcurrentWorker worker = (ConcurrentWorker) manager
            .lookup(ConcurrentWorker.ROLE);
        this.queue = new DefaultWorkerQueue(worker);
    }

    /** {@inheritDoc} */
    public void initialize() {
        graph.addGraphListener(this);
        edgeManager.addEdgePropertiesListener(this);
    }

    /** {@inheritDoc} */
    public synchronized EdgeDetails[] getEdgeDetails() {

        // Each entry is a new snapshot from getDetails, which builds any polygon not yet built;
        // order follows the map's iteration.
        EdgeDetails[] details = new EdgeDetails[edges.size()];

        Iterator<EdgeInfo> iter = edges.values().iterator();
        int i = 0;
        while (iter.hasNext()) {
            details[i] = iter.next().getDetails();
            i++;
        }

        return details;
    }

    /** {@inheritDoc} */
    public synchronized void setScale(final double scale) {
        // Dropping cached scaled widths dirties only the edges that had one or a built polygon,
        // which clears their polygons and queues UPDATED for those with a built polygon.
        this.scale = scale;

        Iterator<EdgeInfo> iter = edges.values().iterator();
        while (iter.hasNext()) {
            iter.next().clearScaledWidth();
        }
    }

    /**
     * Queue the event for delivery to the listeners.
     * 
     * @param event
     *            to be sent.
     */
    void sendEvent(final EdgePolygonEvent event) {
        // The event's run method, called by the queue, does the firing, so no listener is called
        // directly from this synchronized code.
        queue.add(event);
    }

    /** {@inheritDoc} */
    public synchronized void deliverPolygons(final EdgePolygonListener listener) {

        // Iterates a copy of the IDs so callbacks that change the edge map cannot disturb the
        // loop; these calls go straight to the one listener, not through the queue, so a listener
        // added by addListener learns of every existing edge.
        List<Object> edgeIDs = new ArrayList<>(edges.keySet());

        Iterator<Object> iter = edgeIDs.iterator();
        while (iter.hasNext()) {
            listener.edgeAdded(iter.next());
        }
    }

    /**
     * An unknown vertex gets a new empty record, so callers always receive one.
     */
    private synchronized VertexInfo getVertexInfo(final Object vertex) {
        VertexInfo vertexInfo = vertices.get(vertex);

        if (vertexInfo == null) {
            vertexInfo = new VertexInfo(vertex);

            vertices.put(vertex, vertexInfo);
        }
        return vertexInfo;
    }

    private synchronized VertexInfo removeVertexInfo(final Object vertex) {
        return vertices.remove(vertex);
    }

    // ------------------------------------------------------------------------
    // Edge Polygon Provider
    // ------------------------------------------------------------------------

    /** {@inheritDoc} */
    public synchronized Polygon getEdgePolygon(final Object edgeID) {
        // Builds the polygon on first request after any change; an unknown ID gives null.
        EdgeInfo edgeInfo = edges.get(edgeID);
        return edgeInfo != null ? edgeInfo.getPolygon() : null;
    }

    // ------------------------------------------------------------------------
    // Graph Listener
    // ------------------------------------------------------------------------

    /** {@inheritDoc} */
    public synchronized void graphCleared() {
        // REMOVED is queued for each known edge before the maps are cleared, since the IDs are
        // read from the map.
        Iterator<Object> iter = edges.keySet().iterator();
        while (iter.hasNext()) {
            sendEvent(new EdgePolygonEvent(iter.next(), REMOVED));
        }

        edges.clear();
        vertices.clear();
    }
    

    /** {@inheritDoc} */
    public synchronized void vertexAdded(final Object vertex, final Point pos) {
        // The record may already exist if an edge named this vertex before it was added.
        getVertexInfo(vertex).setPos(pos, ++nextDirtyMark);
    }

    /** {@inheritDoc} */
    public synchronized void vertexRemoved(final Object vertex) {
        removeVertexInfo(vertex);
    }

    /** {@inheritDoc} */
    public synchronized void vertexMoved(final Object vertex,
        final Point newPos) {
        // Spreading dirties edges at this vertex and at each neighbour, since neighbour corners
        // depend on this vertex's edge directions.
        getVertexInfo(vertex).setPos(newPos, ++nextDirtyMark);
    }

    /** {@inheritDoc} */
    public synchronized void edgeAdded(final Object edge,
        final Object vertex1, final Object vertex2) {
        // An ID already known is ignored, so a repeated edgeAdded sends no second ADDED.
        if (!edges.containsKey(edge)) {

            VertexInfo v1 = getVertexInfo(vertex1);
            VertexInfo v2 = getVertexInfo(vertex2);

            // Stored as half the full width, the offset of each side from the center line; full
            // width 4 with scale 2 puts each side 1 unit out.
            double width = edgeManager.getEdgeWidth(edge) / 2;

            EdgeInfo edgeInfo = new EdgeInfo(edge, v1, v2, width);

            // One mark for both ends: addEdge dirties the edges already at each vertex, whose
            // corners change, and marks both vertices for re-sorting.
            int dirtyMark = ++nextDirtyMark;

            v1.addEdge(edgeInfo, dirtyMark);
            v2.addEdge(edgeInfo, dirtyMark);

            edges.put(edge, edgeInfo);

            // Queued only after the record is stored and linked to both vertices.
            sendEvent(new EdgePolygonEvent(edge, ADDED));
        }
    }

    /** {@inheritDoc} */
    public synchronized void edgeRemoved(final Object edge) {
        EdgeInfo edgeInfo = edges.remove(edge);

        if (edgeInfo != null) {
            // destroy then detaches the edge from both vertices under a fresh mark, dirtying the
            // edges left at each end.
            sendEvent(new EdgePolygonEvent(edge, REMOVED));

            edgeInfo.destroy(++nextDirtyMark);
        }
    }

    // ------------------------------------------------------------------------
    // Edge Properties Listener
    // ------------------------------------------------------------------------

    /** {@inheritDoc} */
    public synchronized void edgePropertiesUpdated(final Object edge) {
        // Only the width is read here; absorption and type are not looked at.
        EdgeInfo edgeInfo = edges.get(edge);

        if (edgeInfo != null) {

            double w = edgeManager.getEdgeWidth(edge) / 2;

            // Half widths are compared with a tolerance of 0.000001, so rounding noise does not
            // clear caches.
            if (Math.abs(edgeInfo.unscaledWidth - w) > 0.000001) {
                edgeInfo.unscaledWidth = w;
                edgeInfo.clearScaledWidth();
            }
        }
    }

    /**
     * Per-vertex record of position, incident edges and a dirty mark, where -1 means the edge
     * order and stored indices are current.
     */
    static class VertexInfo {

        Point pos;

        ArrayList<EdgeInfo> edges = new ArrayList<>();

        int dirty = -1;

        VertexInfo(final Object vertexID) {
            /* Empty */
        }

        void setPos(final Point pos, final int dirtyMark) {
            this.pos = pos;
            setDirty(dirtyMark, true);
        }

        /**
         * Dirties before appending, so only edges already here are dirtied, and leaves the mark
         * set so the next index lookup re-sorts including the new edge.
         */
        void addEdge(final EdgeInfo edgeInfo, final int dirtyMark) {
            setDirty(dirtyMark, false);

            edges.add(edgeInfo);
        }

        /**
         * Removes first, so the leaving edge is not dirtied and sends no UPDATED.
         */
        void removeEdge(final EdgeInfo edgeInfo, final int dirtyMark) {
            edges.remove(edgeInfo);

            setDirty(dirtyMark, false);
        }

        /**
         * With spread, the far vertex of each edge is stamped too but spreads no further. Example:
         * moving B on path A-B-C dirties A-B and B-C, then A and C stamp their own edges with the
         * same mark.
         */
        void setDirty(final int dirtyMark, final boolean spread) {
            if (dirty != dirtyMark) {
                dirty = dirtyMark;

                for (int i = 0; i < edges.size(); i++) {
                    EdgeInfo e = edges.get(i);
                    e.setDirty();

                    if (spread) {
                        if (e.from == this) {
                            e.to.setDirty(dirtyMark, false);
                        } else {
                            e.from.setDirty(dirtyMark, false);
                        }
                    }
                }
            }
        }

        void getPolygonPointsFromTo(final EdgeInfo edgeInfo,
            final List<Point> pointList) {
            Point left = getLeftPoint(edgeInfo);
            Point right = getRightPoint(edgeInfo);

            pointList.add(left);
            pointList.add(pos);
            pointList.add(right);
        }

        /**
         * Uses the corner shared with the nearest similar-width edge before this one in the sorted
         * list, wrapping; with none, or too far a corner, offsets the vertex sideways. Example:
         * vertex (0,0), direction (1,0), width 2 gives (0,2).
         */
        Point getLeftPoint(final EdgeInfo edgeInfo) {
            int index = getEdgeIndex(edgeInfo);
            int leftIndex = findNextIndex(edgeInfo, index, -1);

            Point lp = null;
            if (index != leftIndex) {

                EdgeInfo e1 = edges.get(index);
                EdgeInfo e2 = edges.get(leftIndex);

                lp = getPoint(e1, e2);
            }
            if (lp == null) {
                double[] vec = edgeInfo.getUnitVectorFrom(this);

                double x = pos.getX() - (vec[1] * edgeInfo.getWidth());
                double y = pos.getY() + (vec[0] * edgeInfo.getWidth());

                lp = new Point(x, y);
            }
            return lp;
        }

        /**
         * Mirror of getLeftPoint one step forward, with the neighbour passed first to getPoint;
         * the same example falls back to (0,-2).
         */
        Point getRightPoint(final EdgeInfo edgeInfo) {
            int index = getEdgeIndex(edgeInfo);
            int rightIndex = findNextIndex(edgeInfo, index, 1);

            Point rp = null;
            if (index != rightIndex) {
                EdgeInfo e1 = edges.get(rightIndex);
                EdgeInfo e2 = edges.get(index);

                rp = getPoint(e1, e2);
            }
            if (rp == null) {
                double[] vec = edgeInfo.getUnitVectorFrom(this);

                double x = pos.getX() + (vec[1] * edgeInfo.getWidth());
                double y = pos.getY() - (vec[0] * edgeInfo.getWidth());

                rp = new Point(x, y);
            }
            return rp;
        }

        /**
         * Walks circularly by step and returns the first edge within 0.01 of e1's width, index
         * itself after a full loop, or -1 when empty. Example: three edges, index 0, step -1 tries
         * 2, then 1, then returns 0.
         */
        int findNextIndex(final EdgeInfo e1, final int index, final int step) {
            if (edges.isEmpty()) {
                return -1;
            }
            int nextIndex = index;
            while (true) {
                nextIndex = nextIndex + step;

                if (nextIndex < 0) {
                    nextIndex = edges.size() - 1;
                } else if (nextIndex >= edges.size()) {
                    nextIndex = 0;
                }

                if (nextIndex == index) {
                    return nextIndex;
                }

                EdgeInfo e2 = edges.get(nextIndex);

                if (Math.abs(e1.getWidth() - e2.getWidth()) < 0.010) {
                    return nextIndex;
                }
            }
        }

        /**
         * Calculate the corner point where the sides of two adjacent edges
         * meet at this vertex.
         * 
         * @param e1
         *            the first edge.
         * @param e2
         *            the second edge.
         * @return the corner point, or null if it is farther than five widths
         *         from the vertex.
         */
        Point getPoint(final EdgeInfo e1, final EdgeInfo e2) {
            // Example: e1 along (1,0) at angle 0, e2 along (0,1) at angle pi/2, w 1: sine is 1, so
            // the corner is pos plus (1,1). A ratio to pi within 0.000001 above a whole number, or
            // zero sine, counts as parallel and uses e1's side offset.
            double w = Math.max(e1.getWidth(), e2.getWidth());

            double angle = e2.getAngleFrom(this) - e1.getAngleFrom(this);
            double sina = Math.sin(angle);

            double[] v1 = e1.getUnitVectorFrom(this);
            double[] v2 = e2.getUnitVectorFrom(this);

            double timesPI = angle / Math.PI;

            double x;
            double y;

            if (Math.abs(Math.floor(timesPI) - timesPI) < 0.000001
                || sina == 0) {
                x = pos.getX() - v1[1] * w;
                y = pos.getY() + v1[0] * w;
            } else {
                x = pos.getX() + (v1[0] * w + v2[0] * w) / sina;
                y = pos.getY() + (v1[1] * w + v2[1] * w) / sina;
            }
            Point p = new Point(x, y);

            if (pos.distance(p) > w * 5) {
                return null;
            }
            return p;
        }

        /**
         * A vertex carrying a dirty mark re-sorts its edges and renumbers their indices before
         * answering, then clears the mark.
         */
        int getEdgeIndex(final EdgeInfo edgeInfo) {
            if (dirty >= 0) {
                initialize();
                dirty = -1;
            }
            return (edgeInfo.from == this) ? edgeInfo.fromIndex
                : edgeInfo.toIndex;
        }

        void initialize() {
            sortByAngle();

            for (int i = 0; i < edges.size(); i++) {
                EdgeInfo e = edges.get(i);

                if (e.from == this) {
                    e.fromIndex = i;
                } else {
                    e.toIndex = i;
                }
            }
        }

        /**
         * Insertion sort that moves larger angles forward, giving descending order; equal angles
         * keep their order.
         */
        void sortByAngle() {
            for (int i = 0; i < edges.size(); i++) {
                EdgeInfo e = edges.get(i);
                double angle = e.getAngleFrom(this);

                int j = i;

                while (j > 0) {
                    EdgeInfo e2 = edges.get(j - 1);

                    double angle2 = e2.getAngleFrom(this);
                    if (angle2 < angle) {
                        edges.set(j, e2);
                        j = j - 1;
                    } else {
                        break;
                    }
                }
                edges.set(j, e);
            }
        }
    }

    class EdgeInfo {

        Object edge;

        VertexInfo from;

        VertexInfo to;

        /**
         * Half of the edge manager's full width, before scaling; the cached scaled width below
         * uses 0 for not cached.
         */
        private double unscaledWidth = 0;

        double scaledWidth = 0;

        int fromIndex;

        int toIndex;

        double angle = Double.NaN;

        Polygon polygon;

        EdgeInfo(final Object edge, final VertexInfo from,
            final VertexInfo to, final double width) {
            this.edge = edge;
            this.from = from;
            this.to = to;

            unscaledWidth = width;
        }

        EdgeDetails getDetails() {
            return new EdgeDetails(edge, from.pos, to.pos, getWidth(),
                getPolygon());
        }

        /**
         * Get the width of the edge. The unscaled width is divided by the
         * scale and cached; if either is not available, 1 is returned.
         * 
         * @return width of the edge.
         */
        double getWidth() {
            // Example: unscaled width 2 and scale 4 cache and return 0.5.
            if (scaledWidth > 0) {
                return scaledWidth;

            } else if (unscaledWidth == 0 || Double.isNaN(scale)) {
                return 1;
            } else {
                scaledWidth = unscaledWidth / scale;
                return scaledWidth;
            }
        }

        void clearScaledWidth() {

            // Only an edge with a cached width or polygon has anything to invalidate.
            if (scaledWidth > 0 || polygon != null) {
                scaledWidth = 0;

                setDirty();
            }
        }

        /**
         * Each removeEdge takes this edge out of its vertex list and dirties the edges remaining
         * there.
         */
        void destroy(final int dirtyMark) {
            polygon = null;

            from.removeEdge(this, dirtyMark);
            to.removeEdge(this, dirtyMark);
        }

        void setDirty() {
            // An edge whose polygon was never built stays silent; readers build it fresh on
            // demand. The cached angle is reset either way.
            angle = Double.NaN;
            if (polygon != null) {
                polygon = null;

                sendEvent(new EdgePolygonEvent(edge, UPDATED));
            }
        }

        Polygon getPolygon() {
            if (polygon == null) {
                polygon = createPolygon();
            }

            return polygon;
        }

        /**
         * Points run from-left, from, from-right, to-left, to, to-right. Example: from (0,0), to
         * (10,0), width 1, no neighbours gives (0,1), (0,0), (0,-1), (10,-1), (10,0), (10,1),
         * ringing the edge outline.
         */
        Polygon createPolygon() {
            List<Point> polygonPointList = new ArrayList<>();

            from.getPolygonPointsFromTo(this, polygonPointList);

            to.getPolygonPointsFromTo(this, polygonPointList);

            Polygon polygon = new Polygon(polygonPointList);

            return polygon.completeMe();
        }

        /**
         * From the to end the cached angle is turned by pi; pi/4 from the from end reads 5pi/4.
         */
        double getAngleFrom(final VertexInfo vertex) {
            if (Double.isNaN(angle)) {
                angle = Geometry.getAngle(from.pos, to.pos);
            }

            double a = angle;
            if (vertex == to) {
                a = (a > Math.PI) ? a - Math.PI : a + Math.PI;
            }
            return a;
        }

        double[] getUnitVectorFrom(final VertexInfo vertex) {
            double[] vec = new double[2];

            if (vertex == from) {
                vec[0] = to.pos.getX() - from.pos.getX();
                vec[1] = to.pos.getY() - from.pos.getY();
            } else {
                vec[0] = from.pos.getX() - to.pos.getX();
                vec[1] = from.pos.getY() - to.pos.getY();
            }
            BasicMathUtils.setVectorLength(vec, 1.0);
            return vec;
        }

        public String toString() {
            return "EInfo[" + from.pos.xyString() + "," + to.pos.xyString()
                + "]";
        }
    }

    class EdgePolygonEvent implements Runnable {
        private Object edgeID;

        private int action;

        public EdgePolygonEvent(final Object edgeID, final int action) {
            this.edgeID = edgeID;
            this.action = action;
        }

        /** {@inheritDoc} */
        public void run() {
            switch (action) {
                case ADDED :
                    fireEdgeAdded(edgeID);
                    break;
                case UPDATED :
                    fireEdgeUpdated(edgeID);
                    break;
                case REMOVED :
                    fireEdgeRemoved(edgeID);
                    break;
                default :
                    break;
            }
        }
    }
}
