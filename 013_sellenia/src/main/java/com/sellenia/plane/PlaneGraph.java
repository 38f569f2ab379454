package com.sellenia.plane;

import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;

import java.util.Collection;

/**
 * A PlaneGraph defines graph structure with vertexes positioned on a plane
 * (2D) with given identifiers and edges between the vertexes with given
 * identifiers. Edges have only one base line (no arcs). Position of the vertex
 * is a Point.
 */
public interface PlaneGraph {

    /**
     * Clear plane from all vertexes and edges.
     */
    void clear();

    /**
     * Set vertex with given ID to be at given position. The position should be
     * only a copy, that is, cannot be modified after setting.
     * 
     * @param vertexID
     *            identifier of the base point to be set.
     * @param pos
     *            Point instance.
     * @return previous position of the vertex.
     */
    Point setVertex(final Object vertexID, final Point pos);

    /**
     * Get the vertex position (Point), identified by given ID.
     * 
     * @param vertexID
     *            identifies the vertex,
     * @return vertex position or <code>null</code> if not present
     */
    Point getVertex(final Object vertexID);

    /**
     * Get identifier of a vertex by its position with given tolerance.
     * 
     * @param pos
     *            Point instance.
     * @param tol
     *            tolerance for the position matching.
     * @return identifier of the vertex at given position or null.
     */
    Object getVertex(final Point pos, final double tol);

    /**
     * Get the vertexes with given tolerance on given position.
     * 
     * @param pos
     *            position where the vertexes are searched.
     * @param tol
     *            tolerance for the search.
     * @return vertex identifiers.
     */
    Object[] getVertices(final Point pos, final double tol);

    /**
     * Remove vertex from the Plane. This should remove all the connected edges.
     * 
     * @param vertexID
     *            identifier of the vertex.
     */
    void removeVertex(final Object vertexID);

    /**
     * Set edge between the two vertexes. Vertexes must exist before adding this
     * edge. Return edge ID, that is a new one, if edge was not defined before,
     * otherwise the old edge ID.
     * 
     * @param vertex1
     *            id of the first vertex.
     * @param vertex2
     *            id of the second vertex.
     * @return edgeId of the new or reused edge.
     */
    Object setEdge(final Object vertex1, final Object vertex2);

    /**
     * Get the identifier of the edge at the given position with the given
     * tolerance. One edge is returned. The returned object must be used as an
     * identifier in the framework.
     * 
     * @param pos
     *            position where the edges are searched.
     * @param tol
     *            tolerance for the search.
     * @return edge identifier or null.
     */
    Object getEdge(final Point pos, final double tol);

    /**
     * Get the edges from given position using tolerance.
     * 
     * @param pos
     *            position where the edges are searched.
     * @param tol
     *            tolerance for the search.
     * @return edge identifiers.
     */
    Object[] getEdges(final Point pos, final double tol);

    /**
     * Remove edge context denoted by the given Edge id. Should remove the whole
     * path of the edge.
     * 
     * @param edgeID
     *            identifier of the edge.
     */
    void removeEdge(final Object edgeID);

    /**
     * Create a possible connection between two vertexes, adding an edge
     * between them.
     * 
     * @param vertexID1
     *            identifier of the first vertex.
     * @param vertexID2
     *            identifier of the second vertex.
     * @return true if the update was successful.
     */
    boolean connect(final Object vertexID1, final Object vertexID2);

    /**
     * Remove a possible connection between two vertexes, removing the edge
     * between them if it exists.
     * 
     * @param vertexID1
     *            identifier of the first vertex.
     * @param vertexID2
     *            identifier of the second vertex.
     * @return true if the update was successful.
     */
    boolean disconnect(final Object vertexID1, final Object vertexID2);

    /**
     * Get the edges connected to the given vertex.
     * 
     * @param vertex
     *            identifier of the vertex.
     * @return edges of the vertex.
     */
    Collection getEdges(final Object vertex);
    
    /**
     * Get vertexes adjacent to a given edge.
     * 
     * @param edge
     *            identifier of the edge.
     * @return two endpoints of the edge (vertexes).
     */
    Object[] getVertices(final Object edge);


    /**
     * Get vertexes connected to the given vertex by an edge.
     * 
     * @param vertex
     *            identifier of the vertex.
     * @return connected vertexes.
     */
    Collection getConnectedVertices(final Object vertex);

    /**
     * Get vertexes inside the given polygon
     * 
     * @param polygon
     *            search vertexes in polygon.
     * @return vertexes inside the polygon.
     */
    Collection getVerticesInside(final Polygon polygon);

}
