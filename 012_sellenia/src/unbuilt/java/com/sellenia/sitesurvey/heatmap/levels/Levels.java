/*
 * Builds a value scale from a Limits object and a ColorRange, handing out a fresh Level with its
 * color for each range index. With interpolation on and more than one range, the constructor
 * spreads the colors across the ranges once and uses the result for every color lookup. The
 * original color range is kept for equality and XML. The bound and relative-size methods turn
 * open-ended ranges into finite extents, so each level gets a share of the whole.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.limits.ConstantSpacingLimits;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.unitformat.BinaryUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.NullUnitFormat;
import com.sellenia.visualization.DefaultRange;
import com.sellenia.visualization.Range;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.awt.Color;
import java.awt.Paint;
import java.util.Arrays;

@XStreamAlias("Levels")
public class Levels
{
    /**
     * A single range from 0 to 1 whose two colors are fully transparent.
     */
    public static final Levels EMPTY = new Levels(
            new Range[] {new DefaultRange(0.0, 1.0) }, 
            ColorRange.create(new Color(0, 0, 0, 0), new Color(0, 0, 0, 0)));

    
    public static Levels createFromZeroToOne()
    {
        return new Levels(
                new ConstantSpacingLimits(0.0, 1.0, 0.1),
                ColorRange.RED_YELLOW_GREEN);
    }
    
    
    public static Levels create(int bins)
    {
        // Example: bins = 3 gives ranges 0 to 1, 1 to 2 and 2 to infinity, since the last limit is
        // made open.
        Range[] limits = new RangeFactory().createHalfClosedRange(bins, 1.0);
        return new Levels(limits, ColorRange.BLUE_GREEN_RED);
    }
    
    
    public static Levels createFromZeroToTwenty()
    {
        Range[] limits = new RangeFactory().createHalfClosedRange(20, 1.0);
        return new Levels(limits, ColorRange.BLUE_GREEN_RED);
    }


    public static Levels createFromOneToOwerTwenty()
    {
        // Base 1.0 shifts the ranges, so they run from 1 to 2 up to 20 to infinity.
        Range[] limits = new RangeFactory().createHalfClosedRangesWithBase(20, 1.0, 1.0);
        return new Levels(limits, ColorRange.BLUE_GREEN_RED);
    }

    
    public static Levels createBinary()
    {
        FreeLimits limits = new FreeLimits(Arrays.asList(0.0, 1.0, 1.99));
        return new Levels(limits, ColorRange.createTranslucent(Color.RED, Color.GREEN));
    }
    
    
    public static Levels createBinary(BinaryUnitFormat unitFormat)
    {
        FreeLimits limits = new FreeLimits(Arrays.asList(0.0, 1.0, 1.99));
        return new Levels(limits, ColorRange.createTranslucent(Color.RED, Color.GREEN), unitFormat);
    }
    

    private final Limits limits;
    private final ColorRange colorRange;
    /**
     * This field and interpolatedColors are left out of the XML; LevelsPersistor restores both by
     * running the constructor with the stored values.
     */
    @XStreamOmitField
    private final UnitFormat unitFormat;
    private final boolean interpolateColors;

    @XStreamOmitField
    private ColorRange interpolatedColors;
    
    
    public Levels(Range[] limits, ColorRange colors)
    {
        this(FreeLimits.fromRanges(limits), colors);
    }


    public Levels(Limits limits, ColorRange colors)
    {
        this(limits, colors, new NullUnitFormat());
    }
    
    
    public Levels(Limits limits, ColorRange colorRange, UnitFormat unitFormat)
    {
        this(limits, colorRange, unitFormat, true);
    }

    
    public Levels(Limits limits, ColorRange colorRange, UnitFormat unitFormat,
            boolean interpolate)
    {
        this.limits = limits;
        this.interpolateColors = interpolate;
        
        // With a single range there is nothing to spread, so the color range is used unchanged.
        if (interpolateColors && limits.getRangeCount() > 1) {
            interpolatedColors = ColorRange.create(colorRange
                    .divideBetweenRanges(limits.toRanges()));
        } else {
            interpolatedColors = colorRange;
        }
        this.colorRange = colorRange;
        this.unitFormat = unitFormat;
    }

    
    public Levels newLevelsWithNewLimits(Limits limits, ColorRange colorRange)
    {
        // Keeps this unit format, but interpolation goes back to on because the three-argument
        // constructor passes true.
        return new Levels(limits, colorRange, unitFormat);
    }
    
    
    public Limits getLevelList()
    {
        return limits;
    }
    
    
    public ColorRange getColorRange()
    {
        return colorRange;
    }
    
    
    public Range[] getLimits()
    {
        return limits.toRanges();
    }
    
    
    public Limits getRealLimits()
    {
        return limits;
    }
    
    
    public int getLevelCount()
    {
        return limits.getRangeCount();
    }


    public Level getLevel(int index)
    {
        // Creates a new Level on every call, which is why the lookups below compare with equals.
        return Level.createLevel(limits.getRange(index), interpolatedColors
                .getColor(index));
    }


    public Paint getLevelColor(int levelIndex)
    {
        return interpolatedColors.getColor(levelIndex);
    }


    public int indexOfLevel(Level level)
    {
        for (int i = 0; i < getLevelCount(); i++) {
            if (getLevel(i).equals(level)) {
                return i;
            }
        }
        return -1;
    }


    public int levelIndexForValue(double value)
    {
        // Returns the first level whose half-open range holds the value, or -1 when the value
        // falls outside all of them.
        for (int i = 0; i < getLevelCount(); i++) {
            if (getLevel(i).contains(value)) {
                return i;
            }
        }
        return -1;
    }


    private double averageBinSize()
    {
        // The share each level would get if all were equal, e.g. 0.25 for four levels; with no
        // levels the division yields infinity.
        return 1.0 / getLevelCount();
    }


    public double lowBound()
    {
        // An open lower end is replaced by the first level's upper bound, so the visible scale
        // starts where that level stops.
        if (firstLevel().hasInfiniteLowBound()) {
            return firstLevel().upBound();
        } else {
            return firstLevel().lowBound();
        }
    }


    public double upBound()
    {
        Level level = lastLevel();
        if (level.hasInfiniteUpBound()) {
            // Example: ranges 0-1, 1-2, 2-3 and 3-infinity give b = 3 and an average share of
            // 0.25, so the upper bound is 3 / 0.75 = 4, letting the open level take one average
            // share of the total.
            double b = level.lowBound() - lowBound();
            return lowBound() + b * (1.0 / (1.0 - averageBinSize()));
        }
        return level.upBound();
    }


    private Level lastLevel()
    {
        return getLevel(getLevelCount() - 1);
    }


    public double getRelativeLevelSize(int levelIndex)
    {
        Level level = getLevel(levelIndex);
        // Open-ended levels get the average share, and finite ones get their length over the
        // total, e.g. 1 / 4 = 0.25 for the range 0 to 1 in the example above.
        if (level.hasInfiniteUpBound() || level.hasInfiniteLowBound()) {
            return averageBinSize();
        } else {
            return level.length() / totalLength();
        }
    }


    private double totalLength()
    {
        return upBound() - lowBound();
    }


    public UnitFormat getUnitFormat()
    {
        return unitFormat;
    }


    public String describeLowBound()
    {
        // With no levels this returns an empty string instead of asking the unit format.
        if (getLevelCount() == 0) {
            return "";
        }
        Level level = firstLevel();
        return unitFormat.describeLowerBound(level);
    }


    private Level firstLevel()
    {
        return getLevel(0);
    }


    public String describeUpBound()
    {
        if (getLevelCount() == 0) {
            return "";
        }
        return unitFormat.describeUpperBound(getLevel(getLevelCount() - 1));
    }

    
    public boolean isInterpolating()
    {
        return interpolateColors;
    }
    
    
    public boolean isEmpty()
    {
        return getLevelCount() == 0;
    }

    
    @Override
    public int hashCode()
    {
        // Hashes the limits only, a subset of what equals compares.
        return limits.hashCode();
    }

    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (!obj.getClass().equals(getClass())) return false;
        
        Levels that = (Levels) obj;
        // The unit format and the interpolation flag play no part in equality.
        return 
            that.limits.equals(limits)
            && that.colorRange.equals(colorRange);
    }

    
    @Override
    public String toString()
    {
        return ""+limits+", "+colorRange;
    }

}
