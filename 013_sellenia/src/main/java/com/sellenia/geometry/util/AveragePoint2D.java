/*
 * Accumulates weighted sums of x, y and weight so samples can be added one at a time and their
 * weighted mean read back. reset zeroes all three sums, and the sums are public fields that can be
 * read or set directly.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.Point;

/**
 * This class provides a counter for adding samples and calculating
 * an average from them.
 */
public class 
AveragePoint2D
{
    public double xSum;
    public double ySum;
    public double wSum;

    public void
    reset()
    {
        this.xSum = 0.0;
        this.ySum = 0.0;
        this.wSum = 0.0;
    }
    
    public void
    update(
        Point pos,
        double weight )
    {
        this.xSum += pos.getX() * weight;
        this.ySum += pos.getY() * weight;
        this.wSum += weight;
    }

    public void
    update(
        AveragePoint2D avgPos,
        double weight )
    {
        // Merges another accumulator's sums, each scaled by weight. With weight 1 this pools both
        // sample sets, so the mean equals the mean of all their samples together.
        this.xSum += avgPos.xSum * weight;
        this.ySum += avgPos.ySum * weight;
        this.wSum += avgPos.wSum * weight;
    }

    public void
    update(
        double x,
        double y,
        double weight )
    {
        this.xSum += x * weight;
        this.ySum += y * weight;
        this.wSum += weight;
    }

    public double
    getX()
    {
        // Right after reset wSum is 0, so this gives 0/0, which is NaN; getPoint returns null in
        // that case instead.
        return this.xSum / this.wSum;
    }

    public double
    getY()
    {
        return this.ySum / this.wSum;
    }

    public Point
    getPoint()
    {
        return this.wSum > 0.0 ? 
            ( new Point(
                this.xSum / this.wSum,
                this.ySum / this.wSum ) ) :
            null;
    }
    
    public double
    getSum()
    {
        return this.wSum;
    }
}
