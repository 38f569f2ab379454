package com.sellenia.plane;

import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;

/**
 * Parameter object for passing information about Edges. This object basically
 * means a constant snapshot of an edge at certain point in time describing the
 * its edge id, two corner vertex, edge width and polygon.
 */
public class EdgeDetails {

    /**
     * Identifier of the edge on the whole graph. Should be unique.
     */
    public Object edgeID;

    /**
     * The Point starting position.
     */
    public Point from;

    /**
     * The Point end position.
     */
    public Point to;

    /**
     * Edge width.
     */
    public double width;

    /**
     * Polygon representation of the edge.
     */
    public Polygon polygon;

    /**
     * Constructor.
     * 
     * @param edgeID
     *            unique identifier on the graph.
     * @param from
     *            starting corner Point.
     * @param to
     *            end corner Point.
     * @param width
     *            width of the edge.
     * @param polygon
     *            polygon representation of the edge.
     */
    public EdgeDetails(final Object edgeID, final Point from, final Point to,
        final double width, final Polygon polygon) {
        // No copies are made: from, to and polygon keep the references passed in.
        // DefaultEdgePolygonProvider passes live vertex positions and the scaled half-width here,
        // not the full width.
        this.edgeID = edgeID;
        this.from = from;
        this.to = to;
        this.width = width;
        this.polygon = polygon;
    }
}
