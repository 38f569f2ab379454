/*
 * Static helpers that test whether two edges run parallel, measure their perpendicular gap and
 * side-by-side overlap, order points along an edge, and wrap edges as undirected. isParallel
 * chains the others: first an angle test, then getMinParallelDistance, then optionally
 * getParallelOverlap, which orders projected endpoints with sortInLine.
 */
package com.sellenia.geometry2d.util;

import com.sellenia.geometry2d.Edge2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.UndirectionalEdge2D;
import com.sellenia.math.angle.AngleMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class EdgeUtils2D
{
	/**
	 * Positive x-axis direction against which each edge's angle is measured.
	 */
	public static final Point2D refVector = new Point2D(1, 0);

	public static boolean isParallel(
		Edge2D edge,
		Edge2D otherEdge,
		double maxSeparation,
		double minParallelOverlap,
		double maxAngleDeltaDegrees)
	{
		return isParallel(edge, otherEdge, maxSeparation, minParallelOverlap, maxAngleDeltaDegrees, null);
	}

	public static boolean isParallel(
		Edge2D edge,
		Edge2D otherEdge,
		double maxSeparation,
		double minParallelOverlap,
		double maxAngleDeltaDegrees,
		AtomicReference<Double> parallelDistanceRef)
	{
		// Edges shorter than 1e-10 have no usable direction, so they are never reported parallel.
		if (edge.length() < 1e-10 || otherEdge.length() < 1e-10)
			return false;

		// Each edge's signed angle from the x-axis is converted to degrees and passed through
		// AngleMath with 180 as its range argument, as is the delta, before being compared against
		// maxAngleDeltaDegrees.
		double angle = AngleMath.checkAngleDegrees(Math.toDegrees(refVector.getSignedAngle(edge.getVector())), 180);
		double otherEdgeAngle =
			AngleMath.checkAngleDegrees(Math.toDegrees(refVector.getSignedAngle(otherEdge.getVector())), 180);
		double angleDeltaDegrees = AngleMath.getAngleDeltaDegrees(angle, otherEdgeAngle, 180);
		if (angleDeltaDegrees > maxAngleDeltaDegrees)
			return false;

		double parallelDistance = getMinParallelDistance(edge, otherEdge);
		if (Double.isNaN(parallelDistance))
			return false;

		// The distance is stored before the overlap and separation tests, so the caller can
		// receive it even when false is returned.
		if (parallelDistanceRef != null)
			parallelDistanceRef.set(parallelDistance);

		// A NaN minParallelOverlap or maxSeparation switches that test off.
		if (!Double.isNaN(minParallelOverlap))
		{
			double parallelOverlap = getParallelOverlap(edge, otherEdge);
			if (Double.isNaN(parallelOverlap) || parallelOverlap < minParallelOverlap)
				return false;
		}


		if (!Double.isNaN(maxSeparation) && parallelDistance > maxSeparation)
			return false;

		return true;
	}

	/**
	 * Projects each endpoint onto the other edge's line with Edge2D.nearestPointOnLine and returns
	 * the smallest of the four endpoint-to-projection distances.
	 */
	public static double getMinParallelDistance(Edge2D edge, Edge2D otherEdge)
	{
		Point2D edgeBeginProjectedOnOther = Edge2D.nearestPointOnLine(edge.getBegin(), otherEdge.getBegin(), otherEdge
			.getEnd());
		Point2D edgeEndProjectedOnOther = Edge2D.nearestPointOnLine(edge.getEnd(), otherEdge.getBegin(), otherEdge
			.getEnd());
		Point2D otherBeginProjectedOnEdge = Edge2D.nearestPointOnLine(otherEdge.getBegin(), edge.getBegin(), edge
			.getEnd());
		Point2D otherEndProjectedOnEdge = Edge2D.nearestPointOnLine(otherEdge.getEnd(), edge.getBegin(), edge.getEnd());

		return Math.min(
			edgeBeginProjectedOnOther.distance(edge.getBegin()),
			Math.min(
				edgeEndProjectedOnOther.distance(edge.getEnd()),
				Math.min(
					otherBeginProjectedOnEdge.distance(otherEdge.getBegin()),
					otherEndProjectedOnEdge.distance(otherEdge.getEnd()))));
	}

	public static double getParallelOverlap(Edge2D edge, Edge2D other)
	{
		Point2D otherBeginProjectedOnEdge = Edge2D.nearestPointOnLine(other.getBegin(), edge.getBegin(), edge.getEnd());
		Point2D otherEndProjectedOnEdge = Edge2D.nearestPointOnLine(other.getEnd(), edge.getBegin(), edge.getEnd());
		Point2D edgeBeginProjectedOnOther = Edge2D.nearestPointOnLine(edge.getBegin(), other.getBegin(), other.getEnd());
		Point2D edgeEndProjectedOnOther = Edge2D.nearestPointOnLine(edge.getEnd(), other.getBegin(), other.getEnd());

		// Returns NaN when none of the four projections lies inside the other segment as tested by
		// Edge2D.inSegment.
		if (
			!Edge2D.inSegment(edgeBeginProjectedOnOther, other.getBegin(), other.getEnd()) &&
			!Edge2D.inSegment(edgeEndProjectedOnOther, other.getBegin(), other.getEnd()) &&
			!Edge2D.inSegment(otherBeginProjectedOnEdge, edge.getBegin(), edge.getEnd()) &&
			!Edge2D.inSegment(otherEndProjectedOnEdge, edge.getBegin(), edge.getEnd()))
			return Double.NaN;

		// Sorts edge's endpoints and other's projections along edge, and the overlap is the gap
		// between the middle two. Example: edge (0,0)-(10,0) and other (4,1)-(14,1) project to 4
		// and 14, giving the order 0, 4, 10, 14 and an overlap of 6.
		List<Point2D> pointList = Arrays.asList(edge.getBegin(), edge.getEnd(), otherBeginProjectedOnEdge, otherEndProjectedOnEdge);
		pointList = sortInLine(edge, pointList);
		return pointList.get(1).distance(pointList.get(2));
	}

	public static <T extends Point2D> List<T> sortInLine(final Edge2D referenceLine, Collection<T> points)
	{
		// Sorts a copy in ascending order of Edge2D.getPositionOnLine, leaving the input
		// collection untouched; Collections.sort is stable, so equal positions keep their input
		// order.
		List<T> result = new ArrayList<>(points);
		Collections.sort(result, new Comparator<Point2D>()
		{
			@Override
			public int compare(Point2D o1, Point2D o2)
			{
				double pos1 = referenceLine.getPositionOnLine(o1);
				double pos2 = referenceLine.getPositionOnLine(o2);
				return Double.compare(pos1, pos2);
			}
		});

		return result;
	}

	public static List<UndirectionalEdge2D> convertListToUndirected(List<Edge2D> edges)
	{
		List<UndirectionalEdge2D> result = new ArrayList<>();
		for (Edge2D e: edges)
			result.add(new UndirectionalEdge2D(e));

		return result;
	}
}
