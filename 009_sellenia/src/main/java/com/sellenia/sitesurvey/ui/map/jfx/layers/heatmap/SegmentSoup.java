/*
 * Collects line segments into an undirected set without duplicates and emits them as one
 * TriangleMesh or one Path. Equal points share one indexed vertex, and each segment is stored
 * once, in the neighbour list of its lower-index endpoint. segmentCount counts the stored segments
 * and sizes the output arrays.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap;

import com.sellenia.nativelib.LineString;
import com.sellenia.nativelib.MultiLineString;
import com.sellenia.nativelib.Point;
import com.sellenia.shared.collections.ArrayIntList;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.TriangleMesh;

/**
 * For converting multiLineStrings into a combined triangle mesh or path.
 */
public class SegmentSoup
{
    /**
     * vertices and incidentVertices grow together in add(Point), so index i names both a point and
     * its list of higher-index neighbours.
     */
    private final ArrayList<Point> vertices = new ArrayList<>();
    private final HashMap<Point, Integer> vertexIndices = new HashMap<>();
    private final ArrayList<ArrayIntList> incidentVertices = new ArrayList<>();
    private int segmentCount = 0;

    /**
     * Adds the segment between each pair of consecutive points of every line string; a line with
     * fewer than two points adds nothing, and a null argument is ignored.
     */
    public void add(MultiLineString isobars)
    {
        if (isobars == null)
        {
            return;
        }
        int lineStringCount = isobars.lineCount();
        for (int i = 0; i < lineStringCount; i++)
        {
            LineString ls = isobars.getLineString(i);
            int numPoints = ls.pointCount();
            for (int j = 1; j < numPoints; j++)
            {
                add(ls.getPoint(j - 1), ls.getPoint(j));
            }
        }
    }

    /**
     * Null and zero-length segments are dropped. Ordering the indices makes (P, Q) and (Q, P) the
     * same segment: with P at 0 and Q at 1, both store 1 in the list of 0, so the second add is
     * skipped.
     */
    public void add(Point from, Point to)
    {
        if (from == null || to == null)
        {
            return;
        }
        if (from.equals(to))
        {
            return;
        }
        int ifrom = add(from);
        int ito = add(to);
        if (ifrom > ito)
        {
            int t = ifrom;
            ifrom = ito;
            ito = t;
        }
        addIncident(ifrom, ito);
    }

    /**
     * Each segment becomes one face (i, i, to) with texcoord 0, which repeats a vertex, has zero
     * area and spans only the segment; the face array holds 6 * segmentCount ints.
     */
    public TriangleMesh getTriangleMesh()
    {
        int nv = vertices.size();
        float[] xyz = new float[nv * 3];
        int ai = 0;
        for (int i = 0; i < nv; i++)
        {
            Point v = vertices.get(i);
            xyz[ai++] = (float)v.getX();
            xyz[ai++] = (float)v.getY();
            xyz[ai++] = 0f;
        }
        float[] texturePoint = new float[] { 0f, 0f };
        int[] triIndices = new int[6 * segmentCount];
        ai = 0;
        for (int i = 0; i < nv; i++)
        {
            ArrayIntList incident = incidentVertices.get(i);
            // For each incident point
            int ntos = incident.size();
            for (int j = 0; j < ntos; j++)
            {
                int to = incident.get(j);
                // Add a triangle with texture point 0
                triIndices[ai++] = i;
                triIndices[ai++] = 0;
                triIndices[ai++] = i;
                triIndices[ai++] = 0;
                triIndices[ai++] = to;
                triIndices[ai++] = 0;
            }
        }
        TriangleMesh mesh = new TriangleMesh();
        mesh.getPoints().setAll(xyz);
        mesh.getTexCoords().setAll(texturePoint);
        mesh.getFaces().setAll(triIndices);
        return mesh;
    }

    /**
     * Emits a separate MoveTo and LineTo pair per segment without chaining shared endpoints, so
     * the path has 2 * segmentCount elements.
     */
    public Path getPath()
    {
        ArrayList<PathElement> elements = new ArrayList<>(2 * segmentCount);
        int nv = vertices.size();
        for (int i = 0; i < nv; i++)
        {
            Point v = vertices.get(i);
            double x0 = v.getX();
            double y0 = v.getY();
            ArrayIntList incident = incidentVertices.get(i);
            int ntos = incident.size();
            for (int j = 0; j < ntos; j++)
            {
                int to = incident.get(j);
                v = vertices.get(to);
                double x1 = v.getX();
                double y1 = v.getY();
                // From 0 to 1
                elements.add(new MoveTo(x0, y0));
                elements.add(new LineTo(x1, y1));
            }
        }
        return new Path(elements);
    }

    /**
     * Returns the index of an equal point already stored, or appends the point with a new empty
     * neighbour list.
     */
    private int add(Point p)
    {
        return vertexIndices.computeIfAbsent(p, m ->
        {
            int next = vertices.size();
            vertices.add(m);
            incidentVertices.add(new ArrayIntList());
            return next;
        });
    }

    /**
     * A linear find skips a segment already recorded, so segmentCount counts each segment once.
     */
    private void addIncident(int from, int to)
    {
        ArrayIntList incident = incidentVertices.get(from);
        int index = incident.find(to);
        if (index >= 0)
        {
            return;
        }
        incident.add(to);
        segmentCount++;
    }
}
