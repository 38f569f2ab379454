/*
 * Keeps running sums of weight-scaled coordinates and of the weights, so a weighted mean point can
 * be read at any time. Example: (0,0) weighted 1 and (4,2) weighted 3 give sums 12, 6 and 4, and a
 * mean of (3, 1.5).
 */
package com.sellenia.geometry2d.util;

import com.sellenia.geometry.Point;
import com.sellenia.geometry2d.Point2D;

public class AveragePoint2D
{
	public double xSum = .0;
	public double ySum = .0;
	public double wSum = .0;

	public void reset()
	{
		xSum = .0;
		ySum = .0;
		wSum = .0;
	}

	public void update(Point2D pos, double weight)
	{
		xSum += pos.getX() * weight;
		ySum += pos.getY() * weight;
		wSum += weight;
	}

	public void update(Point pos, double weight)
	{
		update(new Point2D(pos), weight);
	}

	/**
	 * Merges another accumulator's sums into this one, each scaled by weight.
	 */
	public void update(AveragePoint2D avgPos, double weight)
	{
		xSum += avgPos.xSum * weight;
		ySum += avgPos.ySum * weight;
		wSum += avgPos.wSum * weight;
	}

	public void update(double x, double y, double weight)
	{
		xSum += x * weight;
		ySum += y * weight;
		wSum += weight;
	}

	/**
	 * With wSum at zero this returns NaN or an infinity, whereas getPoint and getPoint2D return
	 * null instead.
	 */
	public double getX()
	{
		return xSum / wSum;
	}

	public double getY()
	{
		return ySum / wSum;
	}

	public Point getPoint()
	{
		return (wSum > .0) ? new Point(xSum / wSum, ySum / wSum) : null;
	}

	public Point2D getPoint2D()
	{
		return (wSum > .0) ? new Point2D(xSum / wSum, ySum / wSum) : null;
	}

	public double getSum()
	{
		return wSum;
	}

	@Override
	public String toString()
	{
		return "AveragePoint2D [xSum=" + xSum + ", ySum=" + ySum + ", wSum=" + wSum + "]";
	}
}
