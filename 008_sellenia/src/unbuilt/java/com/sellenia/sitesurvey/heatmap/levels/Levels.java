/*
 * Defines a heat-map colour scale as an ordered set of value ranges (Limits) paired with colours,
 * and maps values and indexes to Level objects. The constructor fixes the colours once: with
 * interpolation on and more than one range, the ColorRange is spread across the ranges; otherwise
 * it is used as given. getLevel builds and caches one Level per index from the range and that
 * colour, and the lookup, bound and size methods all work through getLevel. The unit format labels
 * the outer bounds. XStream serialises instances but skips the fields marked to be omitted.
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
import java.util.HashMap;
import java.util.Map;

@XStreamAlias("Levels")
public class Levels {

    /**
     * Fallback scale built from a single DefaultRange(0, 1), with both colours fully transparent
     * (alpha 0).
     */
    public static final Levels EMPTY =
        new Levels(new Range[] {new DefaultRange(0, 1)},
                   ColorRange.create(new Color(0, 0, 0, 0),
                                     new Color(0, 0, 0, 0)));

    private final Limits limits;
    private final ColorRange colorRange;
    @XStreamOmitField
    private final UnitFormat unitFormat;
    private final boolean interpolateColors;
    @XStreamOmitField
    private ColorRange interpolatedColors;
    @XStreamOmitField
    private final Map<Integer, Level> levelCache = new HashMap<>();

    public static Levels createFromZeroToOne() {
        return new Levels(
            new ConstantSpacingLimits(0, 1, 0.1), ColorRange.RED_YELLOW_GREEN);
    }

    public static Levels create(int bins) {
        Range[] limits =
            new RangeFactory().createHalfClosedRange(bins, 1);

        return new Levels(limits, ColorRange.BLUE_GREEN_RED);
    }

    public static Levels createFromZeroToTwenty() {
        // Same construction as create(20).
        Range[] limits =
            new RangeFactory().createHalfClosedRange(20, 1);
        return new Levels(limits, ColorRange.BLUE_GREEN_RED);
    }

    public static Levels createFromOneToOwerTwenty() {
        Range[] limits =
            new RangeFactory().createHalfClosedRangesWithBase(20, 1, 1);
        return new Levels(limits, ColorRange.BLUE_GREEN_RED);
    }

    public static Levels createBinary() {
        FreeLimits limits =
            new FreeLimits(Arrays.asList(0d, 1d, 1.99d));
        return new Levels(
            limits, ColorRange.createTranslucent(Color.RED, Color.GREEN));
    }

    public static Levels createBinary(BinaryUnitFormat unitFormat) {
        FreeLimits limits =
            new FreeLimits(Arrays.asList(0d, 1d, 1.99d));
        return new Levels(
            limits,
            ColorRange.createTranslucent(Color.RED, Color.GREEN),
            unitFormat);
    }

    public Levels(Range[] limits, ColorRange colors) {
        this(FreeLimits.fromRanges(limits), colors);
    }

    public Levels(Limits limits, ColorRange colors) {
        this(limits, colors, new NullUnitFormat());
    }

    public Levels(
        Limits limits, ColorRange colorRange, UnitFormat unitFormat) {

            this(limits, colorRange, unitFormat, true);
    }

    public Levels(Limits limits,
                  ColorRange colorRange,
                  UnitFormat unitFormat,
                  boolean interpolate) {

        this.limits = limits;
        interpolateColors = interpolate;
        // A single range is not interpolated, so with one range the given ColorRange is used as
        // is; the same happens when interpolate is false.
        if (interpolateColors && limits.getRangeCount() > 1) {
            interpolatedColors =
                ColorRange.create(
                    colorRange.divideBetweenRanges(limits.toRanges()));
        }
        else {
            interpolatedColors = colorRange;
        }
        this.colorRange = colorRange;
        this.unitFormat = unitFormat;
    }

    public Levels newLevelsWithNewLimits(
        Limits limits, ColorRange colorRange) {

        // Keeps this instance's unit format, but interpolation is switched on again through the
        // three-argument constructor.
        return new Levels(limits, colorRange, unitFormat);
    }

    public Limits getLevelList() {
        return limits;
    }

    public ColorRange getColorRange() {
        return colorRange;
    }

    public Range[] getLimits() {
        return limits.toRanges();
    }

    public Limits getRealLimits() {
        return limits;
    }

    public int getLevelCount() {
        return limits.getRangeCount();
    }

    public Level getLevel(int index) {
        Integer key = index;
        if (levelCache.containsKey(key)) {
            return levelCache.get(index);
        }
        // Level.createLevel gives the Level a NullUnitFormat, so the level carries the
        // interpolated colour while labels come from this object's unitFormat.
        Level level =
            Level.createLevel(
                limits.getRange(index), interpolatedColors.getColor(index));
        levelCache.put(key, level);
        return level;
    }

    public Paint getLevelColor(int levelIndex) {
        return interpolatedColors.getColor(levelIndex);
    }

    public int indexOfLevel(Level level) {
        // Matches by Level.equals, that is by paint and both bounds, and returns the first match
        // or -1.
        for (int i = 0; i < getLevelCount(); i++) {
            if (getLevel(i).equals(level)) {
                return i;
            }
        }
        return -1;
    }

    public int levelIndexForValue(double value) {
        // Returns the first level whose half-open range holds value, or -1 when none does, for
        // example for NaN or for a value equal to the last finite upper bound.
        for (int i = 0; i < getLevelCount(); i++) {
            if (getLevel(i).contains(value)) {
                return i;
            }
        }
        return -1;
    }

    private double averageBinSize() {
        // Share of the whole scale that one level would take if all levels were equal, for example
        // 0.25 for four levels.
        return 1d / getLevelCount();
    }

    public double lowBound() {
        // An open first level such as (-inf, 0) gives its finite upper bound, 0, as the low end of
        // the scale.
        if (firstLevel().hasInfiniteLowBound()) {
            return firstLevel().upBound();
        }
        else {
            return firstLevel().lowBound();
        }
    }

    public double upBound() {
        Level level = lastLevel();
        // An open last band gets a finite end by stretching the span of the other bands as if the
        // last one were average-sized: for [0,1), [1,2), [2,inf) b is 2 and 1 / (1 - 1/3) is 1.5,
        // so the result is 0 + 2 * 1.5 = 3.
        if (level.hasInfiniteUpBound()) {
            double b = level.lowBound() - lowBound();
            return lowBound() + b * (1 / (1 - averageBinSize()));
        }
        else {
            return level.upBound();
        }
    }

    private Level lastLevel() {
        return getLevel(getLevelCount() - 1);
    }

    /**
     * A heat map created using non-even spacing of the value
     * range or an unbounded limit gives the last band an
     * extra ordinary high width. So for a non-even spaced
     * level the relative (ie the size in relation to the size of
     * the entire range and not the number of bands) is
     * not linearily-increasing..
     * <p>
     * This method allow us to calculate the area of the last
     * seen bin if it was an evely spaced level.
     * <p>
     * The same goes for free upBindings at the last bin  and free lowBindings
     * for the first bin even if the spacing is even.
     */
    public double getRelativeLevelSize(int levelIndex) {
        // With constant spacing and an open end, every level, bounded or not, gets the same share
        // 1/n.
        if ((lastLevel().hasInfiniteUpBound() ||
             firstLevel().hasInfiniteLowBound())
               && evenSpacing()) {

            return averageBinSize();
        }
        Level level = getLevel(levelIndex);
        // Otherwise only open-ended levels fall back to 1/n, and bounded ones use their share of
        // the total: for [0,1), [1,3), [3,4) with free limits, the middle level gives 2 / 4 = 0.5.
        if (level.hasInfiniteUpBound() || level.hasInfiniteLowBound()) {
            return averageBinSize();
        }
        return level.length() / totalLength();
    }

    private boolean evenSpacing() {
        // Only ConstantSpacingLimits counts as even spacing; free limits count as uneven even when
        // their steps happen to be equal.
        return limits instanceof ConstantSpacingLimits;
    }

    private double totalLength() {
        return upBound() - lowBound();
    }

    public UnitFormat getUnitFormat() {
        return unitFormat;
    }

    public String describeLowBound() {
        // With no levels there is no first level to describe, so an empty string is returned;
        // describeUpBound does the same.
        if (getLevelCount() == 0) {
            return "";
        }
        Level level = firstLevel();
        return unitFormat.describeLowerBound(level);
    }

    private Level firstLevel() {
        return getLevel(0);
    }

    public String describeUpBound() {
        if (getLevelCount() == 0) {
            return "";
        }
        return unitFormat.describeUpperBound(getLevel(getLevelCount() - 1));
    }

    public boolean isInterpolating() {
        return interpolateColors;
    }

    public boolean isEmpty() {
        return getLevelCount() == 0;
    }

    @Override
    public int hashCode() {
        return limits.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }

        Levels that = (Levels)obj;
        // The unit format and the interpolation flag are ignored here, and hashCode uses limits
        // alone, which equal objects always share.
        return that.limits.equals(limits) &&
               that.colorRange.equals(colorRange);
    }

    @Override
    public String toString() {
        return "" + limits + ", " + colorRange;
    }
}
