package com.sellenia.geometry2d.builder;

import com.sellenia.geometry2d.EdgePath2D;
import com.sellenia.geometry2d.Point2D;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a path from its points in order.
 */
public class EdgePath2DBuilder
{
	private final List<Point2D> points = new ArrayList<>();

	public EdgePath2DBuilder add(Point2D point)
	{
		points.add(point);
		return this;
	}

	public EdgePath2DBuilder add(double x, double y)
	{
		return add(new Point2D(x, y));
	}

	/**
	 * Adds the quadratic Bezier curve from the last point through the control point to the end
	 * point as that many samples, the last of them the end point. Without a last point only the
	 * end point is added.
	 */
	public EdgePath2DBuilder addQuadraticBezierCurveSamples(Point2D control, Point2D end, int samples)
	{
		if (points.isEmpty())
			return add(end);
		Point2D start = points.get(points.size() - 1);
		for (int i = 1; i <= samples; i++)
		{
			double t = (double) i / samples;
			double a = (1 - t) * (1 - t);
			double b = 2 * (1 - t) * t;
			double c = t * t;
			add(a * start.getX() + b * control.getX() + c * end.getX(),
					a * start.getY() + b * control.getY() + c * end.getY());
		}
		return this;
	}

	public EdgePath2D build()
	{
		return new EdgePath2D(points);
	}
}
