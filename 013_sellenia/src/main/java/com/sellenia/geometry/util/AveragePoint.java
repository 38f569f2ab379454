package com.sellenia.geometry.util;

import com.sellenia.geometry.Point;

/**
 * Average point is useful for computing the average point of large number
 * of positions. The average point is updated one point at the time and
 * throw away the used position.
 * 
 */
public class AveragePoint {

	/**
	 * Weighted sums of coordinates; the average is each sum divided by wSum.
	 */
	public double xSum = 0.0;  // Weighted sum of X coordinates
	public double ySum = 0.0;
	public double zSum = 0.0;
	/**
	 * Equals the number of points only while every weight is 1.0.
	 */
	public double wSum = 0.0;   // Weight (=number of points) so far 

	
	public AveragePoint() {}

	
	/** Reset average computation. */
	public void reset() {
		xSum = 0.0;
		ySum = 0.0;
		zSum = 0.0;
		wSum = 0.0;
	}

	
	/**
	 * Add one point to the average computation. 
	 * @param x X-coordinate.
	 * @param y Y-coordinate.
	 * @param weight Weight for point (1.0=normal weight).
	 */
	public void update(double x, double y, double weight) {
		// zSum is not updated here, so mixing this overload with the Point overload lowers the Z
		// average.
		xSum += x*weight;
		ySum += y*weight;
		wSum += weight;
	}
	
	
	/**
	 * Add one point to the average computation. 
	 * @param pos Location of the point. Note: Z-coordinates are summed
	 *   separately from X,Y-coordinates. Weight is taken into account
	 *   in all dimensions.
	 * @param weight Weight for point (1.0=normal weight).
	 */
	public void update(Point pos, double weight) {
		xSum += pos.getX()*weight;
		ySum += pos.getY()*weight;
		zSum += pos.getZ()*weight;
		wSum += weight;
	}
	
	
	/**
	 * Add one average point to the average computation. It is weighted
	 * with the used weight itself (not with weight of input information).
	 * @param avgPos Average point to add.
	 * @param weight Weight for the average point.
	 */
	public void update(AveragePoint avgPos, double weight) {
		// The other average's weight sum is scaled as well. For example, wSum 3 added with weight
		// 2 counts as 6 points.
		xSum += avgPos.xSum*weight;
		ySum += avgPos.ySum*weight;
		zSum += avgPos.zSum*weight;
		wSum += avgPos.wSum*weight;
	}

	

    /** Returns average point based on points seen so far. */
	public Point getPoint() {
		// Returns null until some positive weight has been added.
		return (wSum > 0.0) ? new Point(xSum/wSum,ySum/wSum,zSum/wSum):null;
	}
	
	
	/** Returns sum of weigths (i.e. number of points used when updating the
	 * average point. 
	 */
	public double getSum() {
		return wSum;
	}
	
	/** Returns the average x-coordinate */
	public double getAverageX() {
		// There is no wSum guard here. With no points this gives NaN.
		return xSum/wSum;
	}
	
	/** Returns the average y-coordinate */
	public double getAverageY() {
		return ySum/wSum;
	}
	
	
}
