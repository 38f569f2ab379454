/*
 * Static helpers that turn geometry and contour data into JavaFX scene content. AWT shapes, edge
 * paths and line strings become Path, Polygon or Polyline nodes, while circles, textured quads and
 * contour triangulations become TriangleMesh objects. Every mesh lies flat in the XY plane at z =
 * 0, and its face array holds point and texcoord indices. The triangulation mesh takes one texture
 * coordinate per field from the ColorBins, so its colors come from whatever texture covers that
 * coordinate range. The binding factories wrap BoundAffine and DoubleTransformBinding so callers
 * get values that follow observable changes.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap;

import com.sellenia.geometry2d.EdgePath2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.nativelib.ClippedContourField;
import com.sellenia.nativelib.ContourTriangulationField;
import com.sellenia.nativelib.LineString;
import com.sellenia.nativelib.MultiLineString;
import com.sellenia.nativelib.Point;
import com.sellenia.nativelib.Triangle;
import com.sellenia.nativelib.TriangulationField;
import com.sellenia.visualization.representation.TriangulationRepresentation;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.beans.Observable;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.FillRule;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;
import javafx.scene.shape.QuadCurveTo;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.shape.VertexFormat;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Transform;

public abstract class HeatmapUtils
{
    /**
     * Copies each segment of the shape's untransformed path iterator into the matching JavaFX path
     * element; even-odd winding is kept and any other rule maps to NON_ZERO.
     */
    public static Path toJfxPath(Shape shape)
    {
        Path path = new Path();
        path.setStrokeLineCap(StrokeLineCap.ROUND);
        path.setStrokeLineJoin(StrokeLineJoin.ROUND);
        PathIterator it = shape.getPathIterator(null);
        FillRule nonZero = FillRule.NON_ZERO;
        FillRule evenOdd = FillRule.EVEN_ODD;
        path.setFillRule(it.getWindingRule() == PathIterator.WIND_EVEN_ODD ? evenOdd : nonZero);
        // Reused for every segment; currentSegment fills only as many entries as the segment type
        // uses: 2 for move and line, 4 for quad, 6 for cubic.
        double[] coords = new double[6];
        ObservableList<PathElement> elements = path.getElements();
        while (!it.isDone())
        {
            switch (it.currentSegment(coords))
            {
                case PathIterator.SEG_MOVETO:
                    elements.add(new MoveTo(coords[0], coords[1]));
                    break;
                case PathIterator.SEG_LINETO:
                    elements.add(new LineTo(coords[0], coords[1]));
                    break;
                case PathIterator.SEG_QUADTO:
                    elements.add(new QuadCurveTo(coords[0], coords[1], coords[2], coords[3]));
                    break;
                case PathIterator.SEG_CUBICTO:
                    elements.add(new CubicCurveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]));
                    break;
                case PathIterator.SEG_CLOSE:
                    elements.add(new ClosePath());
                    break;
            }
            it.next();
        }
        return path;
    }

    /**
     * Builds one polyline through the edge path's points in order, closed when asked. An empty
     * edge path returns a bare Path without the round caps and even-odd rule set below.
     */
    @SuppressWarnings("SameParameterValue")
    public static Path toJfxPath(EdgePath2D edges, boolean close)
    {
        Path path = new Path();
        if (edges.isEmpty())
        {
            return path;
        }
        path.setStrokeLineCap(StrokeLineCap.ROUND);
        path.setStrokeLineJoin(StrokeLineJoin.ROUND);
        FillRule evenOdd = FillRule.EVEN_ODD;
        path.setFillRule(evenOdd);
        ObservableList<PathElement> elements = path.getElements();
        List<Point2D> points = edges.getPoints();
        elements.add(new MoveTo(points.get(0).getX(), points.get(0).getY()));
        for (int i = 1; i < points.size(); i++)
        {
            elements.add(new LineTo(points.get(i).getX(), points.get(i).getY()));
        }
        if (close)
        {
            elements.add(new ClosePath());
        }
        return path;
    }

    /**
     * Emits one subpath per line string into a single even-odd path and skips lines with no
     * points, so nested closed rings render as holes when filled.
     */
    public static Path toJfxPath(MultiLineString lines)
    {
        Path path = new Path();
        path.setStrokeLineCap(StrokeLineCap.ROUND);
        path.setStrokeLineJoin(StrokeLineJoin.ROUND);
        FillRule evenOdd = FillRule.EVEN_ODD;
        path.setFillRule(evenOdd);
        ObservableList<PathElement> elements = path.getElements();
        for (LineString line : lines)
        {
            int size = line.pointCount();
            if (size <= 0)
            {
                continue;
            }
            boolean closed = line.isClosed();
            // For a closed line the last stored point is not emitted, and ClosePath draws the
            // final edge back to the first point; a closed line of 5 points gives MoveTo, 3 LineTo
            // and ClosePath.
            if (closed)
            {
                size -= 1;
            }
            Point p = line.getPoint(0);
            elements.add(new MoveTo(p.getX(), p.getY()));
            for (int i = 1; i < size; i++)
            {
                p = line.getPoint(i);
                elements.add(new LineTo(p.getX(), p.getY()));
            }
            if (closed)
            {
                elements.add(new ClosePath());
            }
        }
        return path;
    }

    /**
     * Closed lines become Polygon shapes, open ones Polyline shapes.
     */
    public static javafx.scene.shape.Shape toJfxPoly(LineString line)
    {
        return line.isClosed() ? toJfxPolygon(line) : toJfxPolyline(line);
    }

    /**
     * Polygon closes itself, so a closed line's last stored point is left out of the coordinates.
     */
    public static Polygon toJfxPolygon(LineString line)
    {
        int size = line.pointCount();
        if (line.isClosed())
        {
            size -= 1;
        }
        double[] points = toPoints(line, size);
        return new Polygon(points);
    }

    public static Polyline toJfxPolyline(LineString line)
    {
        double[] points = toPoints(line, line.pointCount());
        return new Polyline(points);
    }

    /**
     * Flattens the first size points into an interleaved x, y array of length 2 * size, the layout
     * that Polygon and Polyline take.
     */
    private static double[] toPoints(LineString line, int size)
    {
        double[] points = new double[2 * size];
        int index = 0;
        for (int i = 0; i < size; i++)
        {
            Point p = line.getPoint(i);
            points[index++] = p.getX();
            points[index++] = p.getY();
        }
        return points;
    }

    public static List<Point> toPointList(LineString line)
    {
        int size = line.pointCount();
        List<Point> out = new ArrayList<>(size);
        for (Point pi : line)
        {
            out.add(pi);
        }
        return out;
    }

    public static List<List<Point>> toPointList(MultiLineString lines)
    {
        int size = lines.lineCount();
        List<List<Point>> out = new ArrayList<>(size);

        for (LineString li : lines)
        {
            out.add(toPointList(li));
        }
        return out;
    }

    /**
     * Puts the clip boundary first and then each contour in index order into one new
     * MultiLineString, so a single path or soup can draw them all.
     */
    public static MultiLineString getCombinedLines(ClippedContourField clipped)
    {
        MultiLineString mega = MultiLineString.create();
        appendTo(mega, clipped.getClipBoundary());
        int size = clipped.contourCount();
        for (int i = 0; i < size; i++)
        {
            appendTo(mega, clipped.getContour(i));
        }
        return mega;
    }

    public static void appendTo(MultiLineString target, MultiLineString addMe)
    {
        for (LineString li : addMe)
        {
            target.addLineString(li);
        }
    }

    /**
     * Converts 0..255 channels to 0..1; the result is always opaque whatever the input alpha, and
     * null maps to TRANSPARENT.
     */
    public static Color toJfxColor(java.awt.Color color)
    {
        if (color == null)
        {
            return Color.TRANSPARENT;
        }
        double r = color.getRed() / 255.;
        double g = color.getGreen() / 255.;
        double b = color.getBlue() / 255.;
        return new Color(r, g, b, 1.0);
    }

    /**
     * The returned Affine recomputes itself from update whenever any of the observables is
     * invalidated.
     */
    public static Affine createAffineBinding(Callable<Transform> update, Observable ... changingProps)
    {
        return new BoundAffine(update, changingProps);
    }

    public static SimpleDoubleProperty createDoubleBinding(Callable<Double> update, Transform changing)
    {
        return new DoubleTransformBinding(update, changing);
    }

    /**
     * Builds a filled unit-circle fan of n triangles: vertex 0 is the center and vertices 1..n lie
     * on the rim with x = sin and y = cos, so the first rim point is (0, 1) and for n = 4 the next
     * is (1, 0).
     */
    public static TriangleMesh createCircle(int n)
    {
        float[] xyz = new float[3 + 3 * n];
        xyz[0] = 0;
        xyz[1] = 0;
        xyz[2] = 0;
        int i = 3;
        for (int k = 0; k < n; k++)
        {
            double angle = 2. * Math.PI * k / n;
            xyz[i++] = (float)Math.sin(angle);
            xyz[i++] = (float)Math.cos(angle);
            xyz[i++] = 0;
        }
        // Each face takes six ints, point and texcoord index alternating, and every texcoord index
        // is 0, the single texture point set below.
        int[] triangles = new int[6 * n];
        i = 0;
        // The first face (0, n, 1) closes the fan between the last and first rim points, and the
        // loop adds (0, k, k + 1); for n = 4 the faces are (0,4,1), (0,1,2), (0,2,3), (0,3,4).
        triangles[i++] = 0;
        triangles[i++] = 0;
        triangles[i++] = n;
        triangles[i++] = 0;
        triangles[i++] = 1;
        triangles[i++] = 0;
        for (int k = 1; k < n; k++)
        {
            triangles[i++] = 0;
            triangles[i++] = 0;
            triangles[i++] = k;
            triangles[i++] = 0;
            triangles[i++] = k + 1;
            triangles[i++] = 0;
        }
        TriangleMesh mesh = new TriangleMesh();
        mesh.getPoints().setAll(xyz);
        mesh.getTexCoords().setAll(new float[] { 0f, 0f });
        mesh.getFaces().setAll(triangles);
        return mesh;
    }

    /**
     * Builds only the n rim vertices, with no center, and one face per rim edge.
     */
    public static TriangleMesh createCircleContour(int n)
    {
        float[] xyz = new float[3 * n];
        int i = 0;
        for (int k = 0; k < n; k++)
        {
            double angle = 2. * Math.PI * k / n;
            xyz[i++] = (float)Math.sin(angle);
            xyz[i++] = (float)Math.cos(angle);
            xyz[i++] = 0;
        }
        int[] triangles = new int[6 * n];
        i = 0;
        // Every face repeats one vertex, so it has zero area and spans only the edge between
        // consecutive rim points; this first face joins vertex n - 1 to vertex 0, and the loop
        // joins k - 1 to k.
        triangles[i++] = n - 1;
        triangles[i++] = 0;
        triangles[i++] = 0;
        triangles[i++] = 0;
        triangles[i++] = 0;
        triangles[i++] = 0;
        for (int k = 1; k < n; k++)
        {
            triangles[i++] = k - 1;
            triangles[i++] = 0;
            triangles[i++] = k;
            triangles[i++] = 0;
            triangles[i++] = k;
            triangles[i++] = 0;
        }
        TriangleMesh mesh = new TriangleMesh();
        mesh.getPoints().setAll(xyz);
        mesh.getTexCoords().setAll(new float[] { 0f, 0f });
        mesh.getFaces().setAll(triangles);
        return mesh;
    }

    /**
     * Insets the four quad texture coordinates by one texel on each side: for a 100-wide image dw
     * = 0.01, so u runs from 0.01 to 0.99. A non-positive size gives no inset and the full 0..1
     * range, and a null mesh is ignored.
     */
    public static void stretchQuadMeshTexCoordinates(TriangleMesh mesh, float sw, float sh)
    {
        if (mesh == null)
        {
            return;
        }
        float dw = sw > 0 ? 1f / sw : 0f;
        float dh = sh > 0 ? 1f / sh : 0f;
        float dws = 1 - dw;
        float dhs = 1 - dh;
        // Order matches the quad corners (0,0), (1,0), (0,1), (1,1).
        mesh.getTexCoords().setAll(new float[] { dw, dh, dws, dh, dw, dhs, dws, dhs });
    }

    public static void stretchQuadMeshTexCoordinates(TriangleMesh mesh, Image img)
    {
        if (img == null)
        {
            return;
        }
        float sw = (float)img.getWidth();
        float sh = (float)img.getHeight();
        stretchQuadMeshTexCoordinates(mesh, sw, sh);
    }

    /**
     * Unit square split into faces (0,1,2) and (3,2,1); each corner uses the texcoord with its own
     * index, so the texture corners land on the matching square corners.
     */
    public static TriangleMesh createTexturedQuad(float sw, float sh)
    {
        TriangleMesh m = new TriangleMesh();
        stretchQuadMeshTexCoordinates(m, sw, sh);
        m.getPoints().setAll(new float[]
        {
            0, 0, 0,
            1, 0, 0,
            0, 1, 0,
            1, 1, 0
        });
        m.getFaces().setAll(new int[]
        {
            0, 0, 1, 1, 2, 2,
            3, 3, 2, 2, 1, 1
        });
        return m;
    }

    /**
     * A null image falls back to the uninset 0..1 mapping.
     */
    public static TriangleMesh createTexturedQuad(Image img)
    {
        if (img == null)
        {
            return createTexturedQuad();
        }
        float sw = (float)img.getWidth();
        float sh = (float)img.getHeight();
        return createTexturedQuad(sw, sh);
    }

    public static TriangleMesh createTexturedQuad()
    {
        return createTexturedQuad(0f, 0f);
    }

    /**
     * Writes the colors left to right into an image one pixel high, with width equal to the list
     * size, so the i-th color sits at x = i.
     */
    static Image createTexture(List<Color> colors)
    {
        int size = colors.size();
        WritableImage texture = new WritableImage(size, 1);
        PixelWriter pw = texture.getPixelWriter();
        for (int i = 0; i < size; i++)
        {
            pw.setColor(i, 0, colors.get(i));
        }
        return texture;
    }

    /**
     * Merges every field of the contour triangulation into one mesh with positions, normals and
     * texture coordinates. A first pass sums point and triangle counts to size the arrays exactly,
     * and a second pass fills them field by field.
     */
    public static TriangleMesh meshFromTriangulation(TriangulationRepresentation triangulation, ColorBins levels, final double resolution)
    {
        ContourTriangulationField triangulatedData = triangulation.fields.getContourTriangulationField();
        final int nf = triangulatedData.fieldCount();
        final int numPoints;
        final int numTris;
        int tmpPoints = 0;
        int tmpTris = 0;
        for (int i = 0; i < nf; i++)
        {
            TriangulationField f = triangulatedData.getField(i);
            tmpPoints += f.pointCount();
            tmpTris += f.triangleCount();
        }
        numPoints = tmpPoints;
        numTris = tmpTris;

        float[] points = new float[numPoints * 3];
        float[] normals = new float[3 * numPoints];
        float[] texcoord = new float[2 * numPoints];
        // Nine ints per face: the point, normal and texcoord index of each corner. All three are
        // equal because normals and texcoords are stored one per point.
        int[] triangles = new int[numTris * 3 * 3];
        // Need to keep track of offset.
        ////
        int offsetIndex = 0;
        int pointIndex = 0;
        int texcoordIndex = 0;
        int trianglesIndex = 0;
        int normalIndex = 0;
        for (int i = 0; i < nf; i++)
        {
            TriangulationField f = triangulatedData.getField(i);
            int fieldsPointSize = f.pointCount();
            // Each field gets one u, chosen by its color bin, and v = 0, so all of a field's
            // vertices sample the same texel and the field draws in a flat bin color.
            float texcoordx = levels.getTexCoordAtIndex(triangulation.adapter.fieldToRangeIndex(i));
            // Fill points and normals (via gradients)
            ////
            for (int j = 0; j < fieldsPointSize; j++)
            {
                Point fieldPoint = f.getPoint(j);
                Point gradient = f.getGradient(j);
                points[pointIndex++] = (float)fieldPoint.getX();
                points[pointIndex++] = (float)fieldPoint.getY();
                points[pointIndex++] = 0;
                setNormal(gradient, resolution, normals, normalIndex);
                normalIndex += 3;

                // Tex coord of the field's color bin.
                ////
                texcoord[texcoordIndex++] = texcoordx;
                texcoord[texcoordIndex++] = 0;
            }
            // Fill triangles.
            ////
            int ntris = f.triangleCount();
            for (int j = 0; j < ntris; j++)
            {
                Triangle tj = f.getTriangle(j);
                // Triangle indices are local to their field, so they are shifted by the point
                // count of the earlier fields: if field 0 has 10 points, field 1's triangle (0, 1,
                // 2) becomes (10, 11, 12).
                int t1 = offsetIndex + tj.getI1();
                int t2 = offsetIndex + tj.getI2();
                int t3 = offsetIndex + tj.getI3();
                triangles[trianglesIndex++] = t1;
                triangles[trianglesIndex++] = t1; // normals
                triangles[trianglesIndex++] = t1; // tex coord
                triangles[trianglesIndex++] = t2;
                triangles[trianglesIndex++] = t2;
                triangles[trianglesIndex++] = t2;
                triangles[trianglesIndex++] = t3;
                triangles[trianglesIndex++] = t3;
                triangles[trianglesIndex++] = t3;
            }
            // Advanced only after this field's triangles, which must use the old offset.
            offsetIndex += fieldsPointSize;
        }
        TriangleMesh mesh = new TriangleMesh(VertexFormat.POINT_NORMAL_TEXCOORD);
        mesh.getPoints().setAll(points);
        mesh.getNormals().setAll(normals);
        mesh.getTexCoords().setAll(texcoord);
        mesh.getFaces().setAll(triangles);
        return mesh;
    }

    /**
     * The tangents (1, 0, -r*gx) and (0, 1, -r*gy) have the cross product (r*gx, r*gy, 1), and
     * dividing by the negated length flips it toward -z, so a zero gradient gives (0, 0, -1). The
     * length is at least 1, so the division never meets zero.
     */
    private static void setNormal(Point gradient, double resolution, float[] normals, int ni)
    {
        double x1 = 1;
        double y1 = 0;
        double z1 = -resolution * gradient.getX();
        double x2 = 0;
        double y2 = 1;
        double z2 = -resolution * gradient.getY();
        double x = y1 * z2 - z1 * y2;
        double y = z1 * x2 - x1 * z2;
        double z = x1 * y2 - y1 * x2;
        double length = -Math.sqrt(x * x + y * y + z * z);
        normals[ni++] = (float)(x / length);
        normals[ni++] = (float)(y / length);
        normals[ni++] = (float)(z / length);
    }

    /**
     * Transform.affine takes the 3x4 matrix row by row, so tx, ty and tz fill the last column.
     */
    public static Affine translate(double tx, double ty, double tz)
    {
        return Transform.affine(1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz);
    }

    /**
     * Axis-aligned scale with no translation.
     */
    public static Affine scale(double sx, double sy, double sz)
    {
        return Transform.affine(sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0);
    }
}
