/*
 * Builds a three-vertex path in DefaultPlaneGraph, where vertices carry points and edges carry a
 * label and get their ends through connect. The tests check lookups by connection and by position:
 * the nearest vertex or edge within a tolerance, and the vertices inside a polygon. They also
 * check lookups after disconnect, removeEdge and removeVertex. An edge has no geometry of its own,
 * so it is found by position only while both of its vertices still have points.
 */
package com.sellenia.plane.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class DefaultPlaneGraphTest {

    /** a - b - c in a row, edges ab and bc. */
    private static DefaultPlaneGraph path() {
        DefaultPlaneGraph graph = new DefaultPlaneGraph();
        // a at (0,0), b at (10,0), c at (10,10): ab runs along y = 0 and bc along x = 10.
        graph.setVertex("a", new Point(0, 0));
        graph.setVertex("b", new Point(10, 0));
        graph.setVertex("c", new Point(10, 10));
        for (String[] edge : new String[][] {{"ab", "a", "b"}, {"bc", "b", "c"}}) {
            // Each edge is created with its label first and then connected at both ends; only the
            // second connect's result is asserted.
            graph.setEdge(edge[0], "wall");
            graph.connect(edge[1], edge[0]);
            assertTrue(graph.connect(edge[2], edge[0]));
        }
        return graph;
    }

    @Test
    public void verticesAndEdgesAreFoundByPositionAndConnection() {
        DefaultPlaneGraph graph = path();
        assertEquals(new HashSet<>(Arrays.asList("a", "c")), graph.getConnectedVertices("b"));
        // (11,5) lies 1 from bc, within the tolerance of 1.5; (5,5) lies 5 from both edges, so
        // nothing is found.
        assertEquals("bc", graph.getEdge(new Point(11, 5), 1.5));
        assertNull(graph.getEdge(new Point(5, 5), 1.5));
        // (10.5,10) lies 0.5 from c, within the tolerance of 1.
        assertEquals("c", graph.getVertex(new Point(10.5, 10), 1));
        // The square spans x 5 to 15 and y -5 to 5, and holds only b at (10,0).
        assertEquals(Arrays.asList("b"), graph.getVerticesInside(
                new Polygon(new Point[] {new Point(5, -5), new Point(15, -5), new Point(15, 5), new Point(5, 5)})));
    }

    @Test
    public void aDisconnectedVertexLeavesItsNeighbours() {
        DefaultPlaneGraph graph = path();
        // Both ends are disconnected before the edge is removed, so no vertex still refers to bc.
        graph.disconnect("c", "bc");
        graph.disconnect("b", "bc");
        graph.removeEdge("bc");
        assertEquals(new HashSet<>(Arrays.asList("a")), graph.getConnectedVertices("b"));
        assertTrue(graph.getConnectedVertices("c").isEmpty());
    }

    @Test
    public void anEdgeWithAnEndWithoutPositionIsNotFoundByPosition() {
        DefaultPlaneGraph graph = path();
        // bc keeps an end without a point, so (10,5), which lies on its old line, finds no edge.
        graph.removeVertex("c");
        assertNull(graph.getEdge(new Point(10, 5), 1));
    }
}
