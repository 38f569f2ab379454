package com.sellenia.geometry2d.util;

import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.Point2D;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts between rings and java.awt shapes.
 */
public final class AwtConversionUtil
{
	/** How far a flattened curve may stray from the curve. */
	private static final double FLATNESS = 0.01;

	private AwtConversionUtil()
	{
	}

	/**
	 * The closed outlines of the shape, curves flattened into lines. Outlines of fewer than three
	 * points enclose nothing and are left out.
	 */
	public static List<LinearRing2D> toEdges(Shape shape)
	{
		List<LinearRing2D> rings = new ArrayList<>();
		List<Point2D> points = new ArrayList<>();
		double[] coords = new double[6];
		for (PathIterator it = shape.getPathIterator(null, FLATNESS); !it.isDone(); it.next())
		{
			int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO)
			{
				addRing(rings, points);
				points = new ArrayList<>();
				points.add(new Point2D(coords[0], coords[1]));
			}
			else if (type == PathIterator.SEG_LINETO)
			{
				points.add(new Point2D(coords[0], coords[1]));
			}
			else if (type == PathIterator.SEG_CLOSE)
			{
				addRing(rings, points);
				points = new ArrayList<>();
			}
		}
		addRing(rings, points);
		return rings;
	}

	private static void addRing(List<LinearRing2D> rings, List<Point2D> points)
	{
		LinearRing2D ring = new LinearRing2D(points);
		if (ring.getPoints().size() >= 3)
			rings.add(ring);
	}

	/** One closed subpath a ring; a ring inside another makes a hole (even-odd rule). */
	public static GeneralPath toPath(List<LinearRing2D> rings)
	{
		GeneralPath path = new GeneralPath(Path2D.WIND_EVEN_ODD);
		for (LinearRing2D ring : rings)
		{
			List<Point2D> points = ring.getPoints();
			for (int i = 0; i < points.size(); i++)
			{
				if (i == 0)
					path.moveTo(points.get(i).getX(), points.get(i).getY());
				else
					path.lineTo(points.get(i).getX(), points.get(i).getY());
			}
			if (!points.isEmpty())
				path.closePath();
		}
		return path;
	}
}
