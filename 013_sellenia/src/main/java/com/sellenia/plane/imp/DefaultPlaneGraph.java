package com.sellenia.plane.imp;

import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.plane.PlaneGraph;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

/**
 *
 * The vertices are identified by: Vertex IDs
 * The edges are identified by: Edge IDs
 * The edge types can be of any type (Object)
 */
public class DefaultPlaneGraph implements PlaneGraph {

    /**
     * Vertex ID to position. edges maps an edge ID to its GraphEdge, and links maps a vertex ID to
     * the IDs of the edges connected to it.
     */
    private HashMap vertexPos = new HashMap();

    private HashMap edges = new HashMap();

    private MultiMap links = new MultiHashMap();

    class GraphEdge {
        Object edgeType;

        Object vertex[] = new Object[2];

        GraphEdge(Object edgeType) {
            this.edgeType = edgeType;
        }

        /**
         * Connects the given vertex to this edge. Returns true if two vertices
         * are now connected and false if still free space for connections.
         */
        boolean connect(Object vertexID) {
            // Slot 0 is filled first. Any later call writes slot 1, replacing what was there, and
            // reports two ends.
            if (vertex[0] == null) {
                vertex[0] = vertexID;
                return false;
            } else {
                vertex[1] = vertexID;
                return true;
            }
        }

        /**
         * Removes the connection to the given vertex.
         * Returns true if the vertex was the first end of this edge.
         */
        boolean disconnect(Object vertexID) {
            // The remaining end is shifted into slot 0, so slot 0 stays filled while the edge has
            // any end. connect relies on this to fill slot 1 next.
            if (vertex[0].equals(vertexID)) {
                vertex[0] = vertex[1];
                vertex[1] = null;
                return true;
            } else {
                vertex[1] = null;
                return false;
            }
        }

        public double distance(Point point) {
            Point p1 = getVertex(vertex[0]);
            Point p2 = getVertex(vertex[1]);
            // This is NaN when either end has no position. Since NaN <= maxDist is false, getEdge
            // and getEdges then skip this edge.
            return p1 != null && p2 != null ? Edge.distance(point, p1, p2)
                : Double.NaN;
        }
    }

    public DefaultPlaneGraph() {
    }

    public void clear() {
        vertexPos.clear();
        edges.clear();
        links.clear();
    }

    public Point setVertex(Object vertexID, Point pos) {
        return (Point)vertexPos.put(vertexID, pos);
    }


    /**
     * Only the position is removed. The vertex keeps its links and stays an end of its edges.
     */
    public void removeVertex(Object vertexID) {
        vertexPos.remove(vertexID);
    }

    public void clearVertexPositions() {
        vertexPos.clear();
    }

    public Point getVertex(Object vertexID) {
        return vertexID != null ? (Point)vertexPos.get(vertexID) : null;
    }

    /**
     * An existing edge keeps its ends and only changes type. Returns the old type, or null for a
     * new edge.
     */
    public Object setEdge(Object edgeID, Object edgeType) {
        GraphEdge e = (GraphEdge)edges.get(edgeID);
        if (e == null) {
            edges.put(edgeID, new GraphEdge(edgeType));
            return null;
        } else {
            Object oldType = e.edgeType;
            e.edgeType = edgeType;
            return oldType;
        }
    }

    /**
     * Only the edge entry goes. links still lists its ID under the vertices it was connected to.
     */
    public void removeEdge(Object edgeID) {
        edges.remove(edgeID);
    }

    public boolean connect(Object vertexID, Object edgeID) {
        // The edge must have been created by setEdge first. Returns true once the second end is
        // attached.
        boolean ret = ((GraphEdge)edges.get(edgeID)).connect(vertexID);
        links.put(vertexID, edgeID);
        return ret;
    }

    public boolean disconnect(Object vertexID, Object edgeID) {
        boolean ret = ((GraphEdge)edges.get(edgeID)).disconnect(vertexID);
        links.remove(vertexID, edgeID);
        return ret;
    }

    public boolean hasEdges(Object vertexID) {
        // A vertex with no entry in links and one with an empty collection both count as having no
        // edges.
        Collection c = getEdges(vertexID);
        return c != null && !c.isEmpty();
    }

    /**
     * Returns the edges from the given vertex
     */
    public Collection getEdges(Object vertexID) {
        return (Collection)links.get(vertexID);
    }

    /**
     * Returns the vertices of the given edge
     */
    public Object[] getVertices(Object edgeID) {
        GraphEdge edge = ((GraphEdge)edges.get(edgeID));
        return edge != null ? edge.vertex : null;
    }

    public Collection getConnectedVertices(Object vertexID) {
        Collection e = getEdges(vertexID);
        if (e != null && !e.isEmpty()) {
            HashSet set = new HashSet();
            Iterator iter = e.iterator();
            while (iter.hasNext()) {
                Object[] ends = getVertices(iter.next());
                if (ends == null)
                    continue;
                if (ends[0].equals(vertexID))
                    set.add(ends[1]);
                else
                    set.add(ends[0]);
            }
            return set;
        } else
            return Collections.EMPTY_SET;
    }

    /**
     * Returns the vertex Id of the given position.
     *
     * @param targetPos the target position
     * @param maxDist the max distance to the target point
     * @return null, if not found.
     */
    public Object getVertex(Point targetPos, double maxDist) {
        // Returns the first match in HashMap iteration order, which is not necessarily the nearest
        // vertex.
        for (Iterator iter = vertexPos.entrySet().iterator();
             iter.hasNext(); ) {
            Map.Entry e = (Map.Entry)iter.next();
            Point pos = (Point)e.getValue();
            double dist = pos.distance(targetPos);
            if (!Double.isNaN(dist) && dist <= maxDist)
                return e.getKey();
        }
        return null;
    }

    /**
     * Returns the vertex Ids of the given position.
     *
     * @param targetPos the target position
     * @param maxDist the max distance to the target point
     */
    public Object[] getVertices(Point targetPos, double maxDist) {
        List l = new LinkedList();
        for (Iterator iter = vertexPos.entrySet().iterator();
             iter.hasNext(); ) {
            Map.Entry e = (Map.Entry)iter.next();
            Point pos = (Point)e.getValue();
            double dist = pos.distance(targetPos);
            if (!Double.isNaN(dist) && dist <= maxDist) {
                l.add(e.getKey());
            }
        }
        return l.toArray();
    }

    /**
     * Returns the edge ID at the given position by checking
     * the distance to the edges of the graph.
     *
     * @param point  the target position
     * @param maxDist the maximum permitted distance from the point to the edge
     * @return null, if not found.
     */
    public Object getEdge(Point point, double maxDist) {
        for (Iterator iter = edges.entrySet().iterator();
             iter.hasNext(); ) {
            Map.Entry e = (Map.Entry)iter.next();
            GraphEdge edge = (GraphEdge)e.getValue();
            if (edge != null && edge.distance(point) <= maxDist) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the edge ID's at the given position by checking
     * the distance to the edges of the graph.
     *
     * @param point  the target position
     * @param maxDist the maximum permitted distance from the point to the edge
     * @return an empty array, if not found.
     */
    public Object[] getEdges(Point point, double maxDist) {
        List l = new LinkedList();
        for (Iterator iter = edges.entrySet().iterator();
             iter.hasNext(); ) {
            Map.Entry e = (Map.Entry)iter.next();
            GraphEdge edge = (GraphEdge)e.getValue();
            double distance = edge.distance(point);
            if (edge != null && distance <= maxDist) {
                l.add(e.getKey());
            }
        }
        return l.toArray();
    }

    /**
     * Returns the vertices inside the given polygon
     *
     * @param polygon the polygon where to search from
     */
    public Collection getVerticesInside(Polygon polygon) {
        // The list is created only on the first match. With no match, the shared immutable empty
        // set is returned.
        LinkedList inside = null;
        for (Iterator iter = vertexPos.entrySet().iterator();
             iter.hasNext(); ) {
            Map.Entry e = (Map.Entry)iter.next();
            Point pos = (Point)e.getValue();
            if (polygon.includes(pos)) {
                if (inside == null)
                    inside = new LinkedList();
                inside.add(e.getKey());
            }
        }
        return inside != null ? (Collection)inside : (Collection)Collections.EMPTY_SET;
    }

}
