package com.sellenia.geometry2d.util;

import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Polygon2D;
import com.sellenia.geometry2d.Rectangle2D;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Helper methods to plot Polygons in gnuplot
 * 
 */
public class PolygonPlotHelper {
    /**
     * Platform line separator, used only where text is built into a buffer; println adds its own
     * separator.
     */
    private static final String EOL = System.getProperty("line.separator");

    /**
     * dump out polygon into three dimensional gnuplot format.
     * 
     * @param polygon
     *            polygon to dump. Can be null or empty.
     * @param out
     *            output stream.
     * @param floorId
     *            is written as the first column
     * @param floorAltitude
     *            is the Z coordinate
     */
    public static void toGnuPlot3D(MultiPolygon2D polygon, PrintStream out,
            long floorId, double floorAltitude) {
        if (polygon == null || polygon.isEmpty()) {
            return;
        }

        // Each ring becomes its own gnuplot data set: its points, then two blank lines, which
        // gnuplot reads as a data-set break.
        Iterator<LinearRing2D> i = polygon.getRings().iterator();
        while (i.hasNext()) {
            LinearRing2D ring = i.next();
            List<Point2D> points = ring.getPointsComplete();
            Iterator<Point2D> j = points.iterator();
            while (j.hasNext()) {
                Point2D point = j.next();
                out.println(floorId + "\t" + point.getX() + "\t" + point.getY()
                        + "\t" + floorAltitude);
            }
            // The two empty lines together end the data set, so gnuplot can select rings one by
            // one with "index".
            out.println();
            out.println();
        }
    }

    /**
     * dump out polygon into three dimensional gnuplot format.
     * 
     * @param polygon
     *            polygon to dump. Can be null or empty.
     * @param logger
     *            to print the logs.
     * @param priority
     *            of the logger.
     */
    public static void toGnuPlot3D(MultiPolygon2D polygon, Logger logger,
            Priority priority) {
        if (polygon == null || polygon.isEmpty()) {
            return;
        }

        // The whole dump is built first so it reaches the logger as one message. Rings are
        // separated by one blank line only, which gnuplot reads as a block break within one data
        // set.
        final StringBuffer buffer = new StringBuffer();
        Iterator<LinearRing2D> i = polygon.getRings().iterator();
        while (i.hasNext()) {
            LinearRing2D ring = i.next();
            List<Point2D> points = ring.getPointsComplete();
            Iterator<Point2D> j = points.iterator();
            while (j.hasNext()) {
                Point2D point = j.next();
                buffer.append(point.getX() + "\t" + point.getY() + EOL);
            }
            buffer.append(EOL);
        }
        logger.log(priority, buffer.toString());
    }

    /**
     * dump out 3D output.
     * 
     * @param polygon
     *            polygon to fill.
     * @param out
     *            write out to.
     * @param floorId
     *            is written as the first column
     * @param floorAltitude
     *            is the Z coordinate
     */
    public static void fillToGnuPlot3D(MultiPolygon2D polygon, PrintStream out,
            long floorId, double floorAltitude) {
        if (polygon == null || polygon.isEmpty()) {
            return;
        }
        // The bounding box is sampled on a unit grid from its minimum corner, and only points
        // inside the polygon are written. For example, minX 2.5 and width 3 give x = 2.5, 3.5 and
        // 4.5.
        final Rectangle2D box = polygon.getBounds2D();
        int y = 0;
        // The strict comparison means the far edges of the box are never sampled. A box of height
        // 2.2 gives rows y = 0, 1 and 2.
        while (y < box.getHeight()) {
            int x = 0;
            while (x < box.getWidth()) {
                final Point2D p = new Point2D(box.getMinX() + x, box.getMinY()
                        + y);
                if (polygon.contains(p)) {
                    out.println(floorId + "\t" + p.getX() + "\t" + p.getY()
                            + "\t" + floorAltitude);
                }
                x++;
            }
            y++;
        }
        // One blank line ends the filled point set; a zero-size box writes only this line.
        out.println();
    }

    /**
     * dump out 3D output.
     * 
     * @param polygon
     *            polygon to fill.
     * @param out
     *            write out to.
     * @param floorId
     *            is written as the first column
     * @param z
     *            is the Z coordinate
     * @param step
     *            the fill step. Defines the grid size how points are
     *            filled.
     */
    public static void fillToGnuPlot3D(MultiPolygon2D polygon, PrintStream out,
            long floorId, double z, double step) {
        if (polygon == null || polygon.isEmpty()) {
            return;
        }
        // Same grid walk with a caller-chosen spacing. Step must be greater than zero, or the
        // loops never finish.
        final Rectangle2D box = polygon.getBounds2D();
        double y = 0;
        while (y < box.getHeight()) {
            double x = 0;
            while (x < box.getWidth()) {
                final Point2D p = new Point2D(box.getMinX() + x, box.getMinY()
                        + y);
                if (polygon.contains(p)) {
                    out.println(floorId + "\t" + p.getX() + "\t" + p.getY()
                            + "\t" + z);
                }
                // The offsets accumulate floating-point error. Ten steps of 0.1 sum to
                // 0.9999999999999999, so a width of 1.0 gets an eleventh column.
                x += step;
            }
            y += step;
        }
        out.println();
    }

    /**
     * dump out polygon into three dimensional gnuplot format.
     * 
     * @param polygon
     *            polygon to dump. Can be null or empty.
     * @param out
     *            output stream.
     * @param floorId
     *            is written as the first column
     * @param floorAltitude
     *            is the Z coordinate
     */
    public static void toGnuPlot3D(Polygon2D polygon, PrintStream out,
            long floorId, double floorAltitude) {
        if (polygon == null || polygon.isEmpty()) {
            return;
        }

        // Same layout as the ring version, for the single point list this polygon returns.
        List<Point2D> points = polygon.getPointsComplete();
        Iterator<Point2D> j = points.iterator();
        while (j.hasNext()) {
            Point2D point = j.next();
            out.println(floorId + "\t" + point.getX() + "\t" + point.getY()
                    + "\t" + floorAltitude);
        }

        out.println();
        out.println();
    }

    /**
     * dump out polygon into three dimensional gnuplot format.
     * 
     * @param polygon
     *            polygon to dump. Can be null or empty.
     * @param logger
     *            to print the logs.
     * @param priority
     *            of the logger.
     */
    public static void toGnuPlot3D(Polygon2D polygon, Logger logger,
            Priority priority) {
        if (polygon == null || polygon.isEmpty()) {
            return;
        }

        List<Point2D> points = polygon.getPointsComplete();
        final StringBuffer buffer = new StringBuffer();
        Iterator<Point2D> j = points.iterator();
        while (j.hasNext()) {
            Point2D point = j.next();
            buffer.append(point.getX() + "\t" + point.getY() + EOL);
        }
        buffer.append(EOL);
        logger.log(priority, buffer.toString());
    }

    /**
     * dump out polygon into two dimensional gnuplot format.
     * 
     * @param polygon
     *            polygon to dump. Can be null or empty.
     * @param debugOut
     *            is output stream.
     */
    public static void toDebugOut(MultiPolygon2D polygon, PrintStream debugOut) {
        if (polygon == null || polygon.isEmpty()) {
            return;
        }

        // The counter is written as a "#" line, which gnuplot skips as a comment; it only labels
        // the rings in the file.
        int counter = 0;
        Iterator<LinearRing2D> i = polygon.getRings().iterator();
        while (i.hasNext()) {
            LinearRing2D ring = i.next();
            debugOut.println("#Ring index:" + counter);
            // The ring writer already ends with one blank line. With this println, each non-empty
            // ring ends in two and becomes its own data set. An empty ring still gets its comment
            // line and one blank line.
            toDebugOut(ring, debugOut);
            debugOut.println();
            counter++;
        }
    }

    /**
     * dump out polygon into three dimensional gnuplot format.
     * 
     * @param polygon
     *            polygon to dump. Can be null or empty.
     * @param debugOut
     *            output stream.
     * @param z
     *            is the Z coordinate
     */
    public static void toDebugOut(MultiPolygon2D polygon, PrintStream debugOut,
            double z) {
        if (polygon == null || polygon.isEmpty()) {
            return;
        }

        int counter = 0;
        Iterator<LinearRing2D> i = polygon.getRings().iterator();
        while (i.hasNext()) {
            LinearRing2D ring = i.next();
            debugOut.println("#Ring index:" + counter);
            toDebugOut(ring, debugOut, z);
            debugOut.println();
            counter++;
        }
    }

    /**
     * dump out polygon into three dimensional gnuplot format.
     * 
     * @param polygon
     *            polygon to dump. Can be null or empty.
     * @param debugOut
     *            output stream.
     * @param z
     *            is the color specifier
     * @param w
     *            is the color specifier.
     */
    public static void toDebugOut(MultiPolygon2D polygon, PrintStream debugOut,
            double z, double w) {
        // z and w are not coordinates. They are appended unchanged as extra columns to every point
        // of every ring.
        if (polygon == null || polygon.isEmpty()) {
            return;
        }

        int counter = 0;
        Iterator<LinearRing2D> i = polygon.getRings().iterator();
        while (i.hasNext()) {
            LinearRing2D ring = i.next();
            debugOut.println("#Ring index:" + counter);
            toDebugOut(ring, debugOut, z, w);
            debugOut.println();
            counter++;
        }
    }

    /**
     * dump out polygon into three dimensional gnuplot format.
     * 
     * @param polygon
     *            polygon to dump. Can be null or empty.
     * @param debugOut
     *            output stream.
     * @param z1
     *            is the color specifier
     * @param z2
     *            is the color specifier.
     * @param z3
     *            is the color specifier.
     */
    public static void toDebugOut(MultiPolygon2D polygon, PrintStream debugOut,
            double z1, double z2, double z3) {
        if (polygon == null || polygon.isEmpty()) {
            return;
        }

        int counter = 0;
        Iterator<LinearRing2D> i = polygon.getRings().iterator();
        while (i.hasNext()) {
            LinearRing2D ring = i.next();
            debugOut.println("#Ring index:" + counter);
            toDebugOut(ring, debugOut, z1, z2, z3);
            debugOut.println();
            counter++;
        }
    }

    /**
     * Writes each ring with the running counter as its third column and returns the next unused
     * value, so further calls can continue the numbering. For example, z1 = 3 and two rings give
     * columns 3.0 and 4.0 and return 5.0. A null or empty polygon returns z1 unchanged.
     */
    public static double toDebugOutIncreaseCounter(MultiPolygon2D polygon,
            PrintStream debugOut, double z1) {
        if (polygon == null || polygon.isEmpty()) {
            return z1;
        }
        double counter = z1;
        Iterator<LinearRing2D> i = polygon.getRings().iterator();
        while (i.hasNext()) {
            LinearRing2D ring = i.next();
            debugOut.println("#Ring index:" + counter);
            toDebugOut(ring, debugOut, counter);
            debugOut.println();
            counter++;
        }
        return counter;
    }

    /**
     * dumping always at the z-index=0.
     * 
     * @param polygon
     *            is the polygon to dump into GNU plot two-dimensional
     * @param debugOut
     *            is the output for the data.
     */
    public static void toDebugOut(Polygon2D polygon, PrintStream debugOut) {
        if (polygon == null || polygon.isEmpty()) {
            return;
        }
        // Only the polygon's own ring is written. Unlike the multi-polygon variants, there is no
        // "#Ring index" line and no extra blank line.
        toDebugOut(polygon.getRing(), debugOut);
    }

    /**
     * dump out polygon into three dimensional gnuplot format.
     * 
     * @param polygon
     *            polygon to dump. Can be null or empty.
     * @param debugOut
     *            output stream.
     * @param z1
     *            is the multiplier for the color to use.
     */
    public static void toDebugOut(Polygon2D polygon, PrintStream debugOut,
            double z1) {
        if (polygon == null || polygon.isEmpty()) {
            return;
        }

        toDebugOut(polygon.getRing(), debugOut, z1);
    }

    /**
     * dump out polygon into three dimensional gnuplot format.
     * 
     * @param polygon
     *            polygon to dump. Can be null or empty.
     * @param debugOut
     *            output stream.
     * @param z1
     *            is the color multiplier.
     * @param z2
     *            is the color multiplier.
     */
    public static void toDebugOut(Polygon2D polygon, PrintStream debugOut,
            double z1, double z2) {
        if (polygon == null || polygon.isEmpty()) {
            return;
        }

        toDebugOut(polygon.getRing(), debugOut, z1, z2);
    }

    /**
     * dump out polygon into three dimensional gnuplot format.
     * 
     * @param polygon
     *            polygon to dump. Can be null or empty.
     * @param debugOut
     *            output stream.
     * @param z1
     *            is the color multiplier.
     * @param z2
     *            is the color multiplier.
     * @param z3
     *            is the color multiplier.
     */
    public static void toDebugOut(Polygon2D polygon, PrintStream debugOut,
            double z1, double z2, double z3) {
        if (polygon == null || polygon.isEmpty()) {
            return;
        }

        toDebugOut(polygon.getRing(), debugOut, z1, z2, z3);
    }

    /**
     * LinearRing2D format is always zero z-index
     * 
     * @param ring
     *            is the ring to dump
     * @param out
     *            is the target output stream.
     */
    public static void toDebugOut(LinearRing2D ring, PrintStream out) {
        // A null or empty ring writes nothing. Otherwise one x/y line per point is written, then a
        // single blank line.
        if (ring == null || ring.isEmpty()) {
            return;
        }
        Iterator<Point2D> i = ring.getPointsComplete().iterator();
        while (i.hasNext()) {
            Point2D p = i.next();
            out.println(p.getX() + "\t" + p.getY());
        }
        out.println();
    }

    /**
     * Like the two-column form, with z1 as a constant third column on every line.
     */
    public static void toDebugOut(LinearRing2D ring, PrintStream out, double z1) {
        if (ring == null || ring.isEmpty()) {
            return;
        }
        Iterator<Point2D> i = ring.getPointsComplete().iterator();
        while (i.hasNext()) {
            Point2D p = i.next();
            out.println(p.getX() + "\t" + p.getY() + "\t" + z1);
        }
        out.println();
    }

    public static void toDebugOut(LinearRing2D ring, PrintStream out,
            double z1, double z2) {
        if (ring == null || ring.isEmpty()) {
            return;
        }
        Iterator<Point2D> i = ring.getPointsComplete().iterator();
        while (i.hasNext()) {
            Point2D p = i.next();
            out.println(p.getX() + "\t" + p.getY() + "\t" + z1 + "\t" + z2);
        }
        out.println();
    }

    /**
     * z1, z2 and z3 are written as three constant trailing columns after x and y.
     */
    public static void toDebugOut(LinearRing2D ring, PrintStream out,
            double z1, double z2, double z3) {
        if (ring == null || ring.isEmpty()) {
            return;
        }
        Iterator<Point2D> i = ring.getPointsComplete().iterator();
        while (i.hasNext()) {
            Point2D p = i.next();
            out.println(p.getX() + "\t" + p.getY() + "\t" + z1 + "\t" + z2
                    + "\t" + z3);
        }
        out.println();
    }
}
