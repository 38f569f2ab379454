/*
 * Describes one band of a scale: a half-open value range with a paint and a unit format, where
 * either bound may be infinite to leave that end open.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.sitesurvey.heatmap.unitformat.NullUnitFormat;
import com.sellenia.visualization.Range;

import java.awt.Paint;

public class Level
{
    private final double lowBound;
    private final double upBound;
    private final Paint color;
    private final UnitFormat unitFormat;

    
    public static Level createUnknownRangeLevel(Paint paint)
    {
        // Both bounds are zero, so contains is false for every value and length is zero.
        return new Level(0, 0, paint);
    }
    
    
    public static Level createLevel(Range range, Paint color)
    {
        return new Level(range.getLowerBound(), range.getUpperBound(), color);
    }

    
    public Level(double lowBound, double upBound, Paint paint)
    {
        this(lowBound, upBound, paint, new NullUnitFormat());
    }
    
    
    public Level(double lowBound, double upBound, Paint paint,
            UnitFormat unitFormat)
    {
        this.lowBound = lowBound;
        this.upBound = upBound;
        this.color = paint;
        this.unitFormat = unitFormat;
    }

    
    public UnitFormat getUnitFormat()
    {
        return unitFormat;
    }


    public Paint getPaint()
    {
        return color;
    }


    public boolean isBelowLowerBound(double value)
    {
        return value < lowBound();
    }


    public boolean isAboveUpperBound(double value)
    {
        return value > upBound();
    }
    
    
    public boolean contains(double value)
    {
        // Half-open interval: a level from 1 to 2 contains 1 but not 2.
        return lowBound() <= value && value < upBound();
    }
    
    
    public boolean hasInfiniteUpBound()
    {
        return Double.isInfinite(upBound());
    }
    
    
    public boolean hasInfiniteLowBound()
    {
        return Double.isInfinite(lowBound());
    }
    
    
    public double lowBound()
    {
        return lowBound;
    }


    public double upBound()
    {
        return upBound;
    }


    public double length()
    {
        // Infinite for a level with one open end.
        return upBound() - lowBound();
    }


    @Override
    public int hashCode()
    {
        // Returns the same value for every level, which stays consistent with equals at the cost
        // of putting all levels in one hash bucket.
        return 3;
    }
    
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        
        // Requires the exact same class, so a subclass instance never equals a plain Level.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        
        Level that = (Level) obj;
        
        // Compares the paint and both bounds; the unit format is ignored.
        return that.color.equals(color) &&
               that.lowBound() == lowBound() &&
               that.upBound == upBound; 
    }

}
