/*
 * Stand-in for the native geometry library's conversions (com.sellenia.nativelib, in no part): AWT shapes to
 * closed line strings (curves flattened), triangulated fields and line sets to JavaFX meshes.
 */
package com.sellenia.nativelib;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.shape.TriangleMesh;

public final class Geometry {

    private static final double FLATNESS = 0.25;

    private Geometry() {
    }

    public static MultiLineString toMultiLineString(Shape shape) {
        MultiLineString result = MultiLineString.create();
        List<Point> ring = new ArrayList<>();
        double[] c = new double[6];
        for (PathIterator it = shape.getPathIterator(null, FLATNESS); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO:
                    addRing(result, ring);
                    ring = new ArrayList<>();
                    ring.add(new Point(c[0], c[1]));
                    break;
                case PathIterator.SEG_LINETO:
                    ring.add(new Point(c[0], c[1]));
                    break;
                case PathIterator.SEG_CLOSE:
                    if (!ring.isEmpty() && !ring.get(0).equals(ring.get(ring.size() - 1))) {
                        ring.add(ring.get(0));
                    }
                    break;
                default:
                    break;
            }
        }
        addRing(result, ring);
        return result;
    }

    private static void addRing(MultiLineString target, List<Point> ring) {
        if (ring.size() > 1) {
            target.addLineString(new LineString(ring));
        }
    }

    public static TriangleMesh toTriangleMesh(TriangulationField field) {
        int n = field.pointCount();
        float[] xyz = new float[3 * n];
        for (int i = 0; i < n; i++) {
            xyz[3 * i] = (float) field.getPoint(i).getX();
            xyz[3 * i + 1] = (float) field.getPoint(i).getY();
        }
        int[] faces = new int[6 * field.triangleCount()];
        for (int t = 0, f = 0; t < field.triangleCount(); t++) {
            Triangle tri = field.getTriangle(t);
            faces[f] = tri.getI1();
            faces[f + 2] = tri.getI2();
            faces[f + 4] = tri.getI3();
            f += 6;
        }
        return mesh(xyz, faces);
    }

    /**
     * Each segment of the lines becomes a zero-area face, so the mesh drawn as lines shows the line strings.
     */
    public static TriangleMesh toTriangleMesh(MultiLineString lines) {
        List<Point> points = new ArrayList<>();
        List<int[]> segments = new ArrayList<>();
        for (LineString line : lines) {
            int first = points.size();
            for (Point p : line) {
                points.add(p);
            }
            for (int i = first + 1; i < points.size(); i++) {
                segments.add(new int[] { i - 1, i });
            }
        }
        float[] xyz = new float[3 * points.size()];
        for (int i = 0; i < points.size(); i++) {
            xyz[3 * i] = (float) points.get(i).getX();
            xyz[3 * i + 1] = (float) points.get(i).getY();
        }
        int[] faces = new int[6 * segments.size()];
        for (int s = 0; s < segments.size(); s++) {
            faces[6 * s] = segments.get(s)[0];
            faces[6 * s + 2] = segments.get(s)[0];
            faces[6 * s + 4] = segments.get(s)[1];
        }
        return mesh(xyz, faces);
    }

    private static TriangleMesh mesh(float[] xyz, int[] faces) {
        TriangleMesh mesh = new TriangleMesh();
        mesh.getPoints().setAll(xyz);
        mesh.getTexCoords().setAll(0f, 0f);
        mesh.getFaces().setAll(faces);
        return mesh;
    }
}
