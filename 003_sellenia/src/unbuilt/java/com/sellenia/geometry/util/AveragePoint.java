/*
 * Accumulates weighted sums of the coordinates and of the weights, and yields their weighted mean.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.Point;

/**
 * Used for averaging quantities.
 */
public class AveragePoint
{
	public double xSum = 0;

	public double ySum = 0;

	public double zSum = 0;

	public double wSum = 0;

	public void reset()
	{
		xSum = 0;
		ySum = 0;
		zSum = 0;
		wSum = 0;

	}

	public void update(final Point pos, final double weight)
	{
		xSum += pos.getX() * weight;
		ySum += pos.getY() * weight;
		zSum += pos.getZ() * weight;
		wSum += weight;
	}

	public void update(final AveragePoint avgPos, final double weight)
	{
		xSum += avgPos.xSum * weight;
		ySum += avgPos.ySum * weight;
		zSum += avgPos.zSum * weight;
		wSum += avgPos.wSum * weight;

	}

	/**
	 * Returns null until the weight sum is positive; after updates with (2,0,0) at weight 1 and
	 * (4,0,0) at weight 3, x is 14/4 = 3.5.
	 */
	public Point getPoint()
	{
		return wSum > 0 ? new Point(xSum / wSum, ySum / wSum, zSum / wSum) : null;
	}

	public double getSum()
	{
		return wSum;
	}

}
