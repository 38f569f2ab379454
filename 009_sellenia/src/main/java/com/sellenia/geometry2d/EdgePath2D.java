package com.sellenia.geometry2d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Open path of points joined by edges in order.
 */
public class EdgePath2D
{
	private final List<Point2D> points;

	public EdgePath2D(List<Point2D> points)
	{
		this.points = Collections.unmodifiableList(new ArrayList<>(points));
	}

	public List<Point2D> getPoints()
	{
		return points;
	}

	public boolean isEmpty()
	{
		return points.isEmpty();
	}

	/** One edge for each pair of points that follow each other: none for fewer than two points. */
	public List<Edge2D> getEdges()
	{
		List<Edge2D> edges = new ArrayList<>();
		for (int i = 1; i < points.size(); i++)
			edges.add(new Edge2D(points.get(i - 1), points.get(i)));
		return edges;
	}

	@Override
	public String toString()
	{
		return "EdgePath2D" + points;
	}
}
