/*
 * Builds and serves the colored levels of a heat map scale from a set of limits and a color range.
 * On construction it computes one color per range for each area id named in the limits'
 * requirement limits, and caches a Level for every (area, index) pair. A query for an area that is
 * not cached copies the default area's color into a new cached Level, built with that area's
 * requirement data. Colors come either from interpolating the color range over the ranges, with
 * optional graying of ranges on the wrong side of an area's requirement limit, or straight from
 * the color range's entries. Beyond lookups, it maps values to level indexes and derives relative
 * level sizes and overall bounds for drawing the scale, and applyAlpha recolors the cached levels
 * in place.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.sitesurvey.heatmap.unitformat.BinaryUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.NullUnitFormat;
import com.sellenia.support.ColorInterpolators;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.RangeImp;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class DefaultLevels implements Levels {

    /**
     * One range from 0 to 1, colored by a fully transparent pair, so it paints nothing.
     */
    public static final DefaultLevels EMPTY = new DefaultLevels(new Range[] { new RangeImp(0, 1) },
            ColorRange.create(ColorPair.createColorPairRange(new Color(0, 0, 0, 0), new Color(0, 0, 0, 0))));

    private final Limits limits;
    /**
     * Not final, because applyAlpha replaces it with a translucent copy.
     */
    private ColorRange colorRange;
    private final UnitFormat unitFormat;
    private final boolean isInterpolateColors;
    private final boolean isConstantLevelSize;

    /**
     * Keyed by area id and level index. The Level objects stored here are handed out directly and
     * recolored in place, so anyone holding an earlier Level sees later color changes.
     */
    private final Map<AreaLevelKey, Level> levelCache = new HashMap<>();

    /**
     * Create default levels with the given count of unit sized ranges.
     */
    public static DefaultLevels create(int levelCount) {
        Range[] ranges = new RangeFactory().createHalfClosedRange(levelCount, 1.0);
        return new DefaultLevels(ranges, ColorRange.BLUE_GREEN_RED);
    }

    /**
     * Create default levels from 0 to 20.
     */
    public static DefaultLevels createFromZeroToTwenty() {
        int dbmCount = 20;
        // Builds the same levels as create(20).
        Range[] ranges = new RangeFactory().createHalfClosedRange(dbmCount, 1.0);
        return new DefaultLevels(ranges, ColorRange.BLUE_GREEN_RED);
    }

    /**
     * Create default levels from 1 to over 20.
     */
    public static DefaultLevels createFromOneToOwerTwenty() {
        int dbmCount = 20;
        Range[] ranges = new RangeFactory().createHalfClosedRangesWithBase(dbmCount, 1.0, 1);
        return new DefaultLevels(ranges, ColorRange.BLUE_GREEN_RED);
    }

    /**
     * Create binary levels with predefined interpolating colors (red-green) and
     * unit scale that does not show any units or labels.
     */
    public static DefaultLevels createBinary() {
        // The end limit is slightly below 2.
        FreeLimits limits = new FreeLimits(Arrays.asList(0.0d, 1.0d, 1.99d));
        return new DefaultLevels(limits, ColorRange.createTranslucent(ColorPair.createColorPairRange(Color.RED, Color.GREEN)));
    }

    public static DefaultLevels createBinary(BinaryUnitFormat unitFormat) {
        // Same limits as in {@link #createBinary()}
        FreeLimits limits = new FreeLimits(Arrays.asList(0.0d, 1.0d, 1.99d));
        return new DefaultLevels(limits, ColorRange.createTranslucent(ColorPair.createColorPairRange(Color.RED, Color.GREEN)), unitFormat);
    }

    public static DefaultLevels createWithConstantLevelSize(Limits limits, ColorRange colorRange, UnitFormat unitFormat, boolean isInterpolateColors) {
        // Uses the same fixed alpha of 179 as the public constructors, but with constant level
        // size, so getRelativeLevelSize returns 1/n for every level.
        return new DefaultLevels(limits, colorRange, unitFormat, isInterpolateColors, 179, true);
    }

    public DefaultLevels(Range[] limitsInDbm, ColorRange colorRange) {
        this(FreeLimits.fromRanges(limitsInDbm), colorRange);
    }

    public DefaultLevels(Range[] limits, ColorRange colorRange, UnitFormat unitFormat) {
        // This constructor and the shorter ones interpolate colors; only the four-argument Limits
        // constructor lets a caller turn interpolation off.
        this(FreeLimits.fromRanges(limits), colorRange, unitFormat, true);
    }

    public DefaultLevels(Limits levels, ColorRange colorRange) {
        this(levels, colorRange, new NullUnitFormat(), true);
    }

    public DefaultLevels(Limits levels, ColorRange colorRange, UnitFormat unitFormat) {
        this(levels, colorRange, unitFormat, true);
    }

    public DefaultLevels(Limits levels, ColorRange colorRange, UnitFormat unitFormat, boolean isInterpolateColors) {
        this(levels, colorRange, unitFormat, isInterpolateColors, 179, false);
    }

    @Override
    public DefaultLevels newLevelsWithNewLimitsWithAlpha(Limits levelList, ColorRange newColorRange, int alpha) {
        // Keeps this instance's unit format, interpolation flag and constant-size flag; only the
        // limits, colors and alpha change. The new instance starts with its own fresh cache.
        return new DefaultLevels(levelList, newColorRange, unitFormat, isInterpolateColors,alpha, isConstantLevelSize);
    }

    private DefaultLevels(Limits limits, ColorRange colorRange, UnitFormat unitFormat, boolean isInterpolateColors, int alpha, boolean isConstantLevelSize) {
        this.isConstantLevelSize = isConstantLevelSize;
        this.limits = limits;
        this.colorRange = colorRange;
        this.unitFormat = unitFormat;
        this.isInterpolateColors = isInterpolateColors;

        // Must run last, after every field is set, because it fills levelCache, which every lookup
        // reads.
        computeColorsAndMakeLevels(limits, colorRange, isInterpolateColors, alpha);
    }

    private void computeColorsAndMakeLevels(Limits limits, ColorRange colorRange, boolean isInterpolateColors, int alpha) {
        // An area id listed under several requirement limits is computed again each time and its
        // cache entries are overwritten, so the last computation wins.
        for (RequirementLimit requirementLimit: limits.getRequirementLimits()) {
            for (UUID id: requirementLimit.getAreaIds()) {
                List<Color> colors = computeColors(id, limits, colorRange, isInterpolateColors, alpha);
                makeLevels(id, limits, colors);
            }
        }
    }

    @Override
    public void applyAlpha(int alpha) {
        // Only area ids already in the cache are recolored. An id reached later through the
        // fallback in getAreaLevel copies the default area's current color.
        this.colorRange = colorRange.createTranslucent(alpha);

        // Collecting into a set yields each area once, even though the cache holds one key per
        // level. It also avoids changing the map while streaming over its keys.
        Set<UUID> areaIds = levelCache.keySet().stream().map(AreaLevelKey::getAreaId).collect(Collectors.toSet());
        areaIds.stream().forEach(id -> applyAreaAlpha(id, alpha));
    }

    private void applyAreaAlpha(UUID id, int alpha) {
        List<Color> colors = computeColors(id, this.limits, this.colorRange, this.isInterpolateColors, alpha);
        // Existing Levels are recolored in place rather than replaced, which keeps references held
        // by callers current. Missing indexes get a new Level.
        for (int i = 0; i < this.limits.toRanges().length; i++) {
            Color color = colors.get(i);
            Level level = levelCache.get(makeAreaLevelKey(id, i));
            if (level == null) {
                level = makeLevel(id, i, this.limits, color);
                levelCache.put(makeAreaLevelKey(id, i), level);
            } else {
                level.setColor(color);
            }
        }
    }

    private List<Color> computeColors(UUID id, Limits limits, ColorRange colorRange, boolean isInterpolateColors, int alpha) {
        List<Color> colors;
        if (isInterpolateColors) {
            // With RangeLimits the colors are spread over the span from the absolute minimum to
            // the absolute maximum, so each range is colored by where it sits inside that span
            // rather than by its index.
            if (limits instanceof RangeLimits) {
                RangeLimits rangeLimits = (RangeLimits) limits;
                Range[] ranges = limits.toRanges();

                Range totalRange = new RangeImp(rangeLimits.getAbsoluteRangeMin(), rangeLimits.getAbsoluteRangeMax());
                Color[] colorArray = colorRange.divideBetweenRangeValues(ranges, totalRange);
                // A NaN requirement limit means the area has no requirement, so the interpolated
                // colors are used unchanged.
                if (!Double.isNaN(rangeLimits.getRequirementLimit(id))) {
                    // we need to gray out parts
                    colors = grayoutColorsIfNeeded(rangeLimits, id, ranges, colorArray, alpha);
                } else {
                    colors = Arrays.asList(colorArray);
                }
            } else {
                // Other limits types divide the colors over the ranges alone.
                colors = Arrays.asList(colorRange.divideBetweenRangeValues(limits.toRanges()));
            }
        } else {
            // Without interpolation, each level takes the color range entry of the same index.
            // Because makeLevels reads one color per range, the color range must hold at least as
            // many colors as there are ranges.
            colors = collectColorRangeColors(colorRange);
        }
        return colors;
    }

    private List<Color> grayoutColorsIfNeeded(RangeLimits rangeLimits, UUID id, Range[] ranges, Color[] colorArray, int alpha) {
        List<Color> colors = new ArrayList<Color>();

        // uh, we need to gray out something..
        double realRequirementLimit = rangeLimits.getRequirementLimit(id);
        // For a greater-than requirement, ranges whose lower bound is under the limit take colors
        // from the outside-criterion pair, while the other ranges keep their interpolated color.
        // Here min is the limit capped at the span maximum and max is the limit capped at the span
        // minimum, so the gray ramp runs from max up to min.
        if (RangeLimits.RequirementLimitType.GREATER_THAN.equals(rangeLimits.getRequirementLimitType(id))) {
            ColorPair colorPairForOutsideRange = ColorRange.OUTSIDE_CRITERION_COLOR_RANGE.createTranslucent(alpha).getColorPair(0);

            double min = Math.min(realRequirementLimit, rangeLimits.getAbsoluteRangeMax());
            double max = Math.min(realRequirementLimit, rangeLimits.getAbsoluteRangeMin());

            for (int i = 0; i < colorArray.length; i++) {
                Color color = colorArray[i];
                Range range = ranges[i];

                // if there is any value that is below the requirement limit
                if (range.getLowerBound() < realRequirementLimit) {
                    // (Re)Compute color for the range. Range is below the requirement limit (which is the upper
                    // bound), so we may approach from below or from the requirement level as well if we have both
                    // over and under in this range.
                    double refValue = range.getLowerBound() + (range.getUpperBound() - range.getLowerBound()) / 2.0d;
                    // A range straddling the limit, such as [40, 60[ with limit 50, has a midpoint
                    // of 50 >= min and takes the end color.
                    if (refValue >= min) {
                        color = colorPairForOutsideRange.getEndColorAwt();
                    } else if (refValue <= max || Double.isInfinite(range.getLowerBound())) {
                        color = colorPairForOutsideRange.getStartColorAwt();
                    } else {
                        // Example: span 0 to 100 and limit 50 give min 50 and max 0. Range [20,
                        // 30[ has midpoint 25, so the pair's colors are mixed at (25 - 0) / (50 -
                        // 0) = 0.5.
                        color = ColorInterpolators.INSTANCE.interpolate(
                                colorPairForOutsideRange.getStartColorAwt(),
                                colorPairForOutsideRange.getEndColorAwt(),
                                (double) (refValue - max) / (double) (min - max));
                    }
                }
                colors.add(color);
            }
        } else if (RangeLimits.RequirementLimitType.LESS_THAN.equals(rangeLimits.getRequirementLimitType(id))) {
            ColorPair colorPairForOutsideRange = ColorRange.OUTSIDE_CRITERION_COLOR_RANGE_INVERTED.createTranslucent(alpha).getColorPair(0);

            double min = Math.max(realRequirementLimit, rangeLimits.getAbsoluteRangeMax());
            double max = Math.max(realRequirementLimit, rangeLimits.getAbsoluteRangeMin());

            for (int i = 0; i < colorArray.length; i++) {
                Color color = colorArray[i];
                Range range = ranges[i];

                // if there is any value that is above the requirement limit
                if (range.getLowerBound() > realRequirementLimit || !range.isLowerBoundInclusive() && range.getLowerBound() == realRequirementLimit) {
                    // (Re)Compute color for the range. Range is above the requirement limit (which is the lower
                    // bound), so we may approach from above or from the requirement level as well.
                    double refValue = range.getLowerBound() + (range.getUpperBound() - range.getLowerBound()) / 2.0d;
                    // An infinite upper bound always takes the end color, whatever the midpoint
                    // computes to.
                    if (refValue >= min || Double.isInfinite(range.getUpperBound())) {
                        color = colorPairForOutsideRange.getEndColorAwt();
                    } else if (refValue <= max) {
                        color = colorPairForOutsideRange.getStartColorAwt();
                    } else {
                        // Example: span 0 to 100 and limit 50 give min 100 and max 50. Range [70,
                        // 80[ has midpoint 75, so the colors are mixed at (75 - 50) / (100 - 50) =
                        // 0.5.
                        color = ColorInterpolators.INSTANCE.interpolate(
                                colorPairForOutsideRange.getStartColorAwt(),
                                colorPairForOutsideRange.getEndColorAwt(),
                                (double) (refValue - max) / (double) (min - max));
                    }
                }
                colors.add(color);
            }
        } else {
            // Any other requirement type leaves the interpolated colors unchanged.
            colors = Arrays.asList(colorArray);
        }
        return colors;
    }

    private List<Color> collectColorRangeColors(ColorRange colorRange) {
        int colors = colorRange.getSize();
        List<Color> colorList = new ArrayList<Color>(colors);
        for (int idx = 0; idx < colors; idx++) {
            colorList.add(colorRange.getColor(idx));
        }
        return colorList;
    }

    private void makeLevels(UUID id, Limits limits, List<Color> colors) {
        // Creates one Level per range index; colors.get throws if the color list is shorter than
        // the range count.
        for (int idx = 0; idx < limits.toRanges().length; idx++) {
            Level level = makeLevel(id, idx, limits, colors.get(idx));
            AreaLevelKey areaLevelKey = makeAreaLevelKey(id, idx);
            levelCache.put(areaLevelKey, level);
        }
    }

    @Override
    public Limits getLevelList() {
        return limits;
    }

    @Override
    public ColorRange getColorRange() {
        return this.colorRange;
    }

    @Override
    public Range[] getLimits() {
        return limits.toRanges();
    }

    @Override
    public Limits getRealLimits() {
        return limits;
    }

    @Override
    public int getLevelCount() {
        return limits.getRangeCount();
    }

    @Override
    public Level getLevel(int levelIdx) {
        return getAreaLevel(DEFAULT_AREA_ID, levelIdx);
    }

    @Override
    public Level getAreaLevel(UUID areaId, int levelIdx) {
        AreaLevelKey areaLevelKey = makeAreaLevelKey(areaId, levelIdx);
        Level found = levelCache.get(areaLevelKey);
        if (found != null) {
            return found;
        } else {
            // fallback for when 'areaId' is invalid
            Level defaultLevel = levelCache.get(makeAreaLevelKey(DEFAULT_AREA_ID, levelIdx));
            if (defaultLevel != null) {
                found = makeLevel(areaId, levelIdx, limits, defaultLevel.getPaint());
                levelCache.put(areaLevelKey, found);
                return found;
            }
        }
        // Reached when neither the area nor the default area has a level at this index, for
        // example an index at or past getLevelCount().
        throw new IllegalArgumentException("Cannot find level " + levelIdx + " for " + DEFAULT_AREA_ID + " area.");
    }

    @Override
    public List<Level> getLevelsFor(UUID areaId) {
        // A null area id means the default area's levels.
        if (areaId == null) {
            return this.getLevels();
        }
        int levels = limits.getRangeCount();
        // The list is new, but its elements are the cached Level instances themselves.
        List<Level> levelCopies = new ArrayList<Level>(levels);
        for (int i = 0; i < levels; i++) {
            levelCopies.add(getAreaLevel(areaId, i));
        }

        return levelCopies;
    }

    @Override
    public List<Level> getLevels() {
        int levels = limits.getRangeCount();
        List<Level> levelCopies = new ArrayList<Level>(levels);

        for (int i = 0; i < levels; i++) {
            levelCopies.add(getLevel(i));
        }
        return levelCopies;
    }

    private Level makeLevel(UUID id, int levelIdx, Limits limits, Color color) {
        // The limits decide the gray-out flag per area and index, independently of the color
        // passed in.
        Level level = Level.createLevel(limits.getRange(levelIdx), limits.isRangeGrayedOut(id, levelIdx), color);
        level.setRequirementLimit(limits.getRequirementLimit(id));
        level.setRequirementDisplayNames(limits.getRequirementDisplayNames(id));
        return level;
    }

    private AreaLevelKey makeAreaLevelKey(UUID id, int levelIdx) {
        return new AreaLevelKey(id, levelIdx);
    }

    @Override
    public Color getAreaLevelColor(UUID areaId, int levelIdx) {
        Level areaLevel = getAreaLevel(areaId, levelIdx);
        if (areaLevel != null) {
            return areaLevel.getPaint();
        }
        throw new IllegalArgumentException("Cannot find level " + levelIdx + " for " + areaId + " area.");
    }

    @Override
    public int levelIndexForValue(double value) {
        // Linear scan that returns the first level containing the value. With [0, 1[ and [1, 2[,
        // the value 1 gives index 1, and a value outside every level gives -1.
        for (int i = 0; i < getLevelCount(); i++) {
            if (getLevel(i).contains(value)) {
                return i;
            }
        }
        return -1;
    }

    private double averageBinSize() {
        // Each level's share when all levels are taken as equal, for example 0.25 for four levels.
        return 1d / getLevelCount();
    }

    @Override
    public double lowBound() {
        // An open-ended first level contributes its finite upper bound instead, so the scale
        // starts at the first finite value.
        return (firstLevel().hasInfiniteLowBound())
                ? firstLevel().upBound()
                : firstLevel().lowBound();
    }

    @Override
    public double upBound() {
        Level lastLevel = lastLevel();
        if (lastLevel.hasInfiniteUpBound()) {
            // Last level is special case, thus in the size computation assume that all other levels just have
            // average size.
            double levelRangeExceptLast = lastLevel.lowBound() - lowBound();
            // Example: four levels, lowBound 0, and a last level starting at 30. The first three
            // levels span 30, and scaling by 1 / (1 - 0.25) gives 40, so the open last level is
            // drawn as 10, an average quarter of the scale.
            double levelSizeOfLastLevel = (1d / (1d - averageBinSize()));
            return lowBound() + (levelRangeExceptLast * levelSizeOfLastLevel);
        }
        return lastLevel.upBound();
    }

    private Level lastLevel() {
        return getLevel(getLevelCount() - 1);
    }

    @Override
    public double getRelativeLevelSize(int level) {

        if (this.isConstantLevelSize) {
            // Constant-size scales ignore the actual bounds.
            return 1d / getLevelCount();
        }
        if (lastLevel().hasInfiniteUpBound() || firstLevel().hasInfiniteLowBound()) {
            // Cannot compute valid sizes for special boundaries. Assume averages.
            return averageBinSize();
        }
        Level medianLevel = getLevel(level);
        if (medianLevel.hasInfiniteUpBound() || medianLevel.hasInfiniteLowBound()) {
            // Cannot compute valid sizes for special boundaries. Assume averages.
            return averageBinSize();
        }
        // Example: levels [0, 10[ and [10, 30[ give a total length of 30, so level 1 takes 20 / 30
        // of the scale.
        return medianLevel.length() / totalLength();
    }

    private double totalLength() {
        return upBound() - lowBound();
    }

    @Override
    public UnitFormat getUnitFormat() {
        return unitFormat;
    }

    @Override
    public String describeLowBound() {
        // Guards the empty case, where firstLevel would throw.
        if (getLevelCount() == 0) {
            return "";
        }
        Level firstLevel = firstLevel();
        return unitFormat.describeLowerBound(firstLevel);
    }

    private Level firstLevel() {
        return getLevel(0);
    }

    @Override
    public String describeUpBound() {
        if (getLevelCount() == 0) {
            return "";
        }
        return unitFormat.describeUpperBound(getLevel(getLevelCount() - 1));
    }

    @Override
    public boolean isInterpolating() {
        return this.isInterpolateColors;
    }

    @Override
    public boolean isEmpty() {
       return getLevelCount() == 0;
    }

    @Override
    public int hashCode() {
        // Hashes only the limits. Equals also compares colorRange, but equal instances still hash
        // alike. Because applyAlpha replaces colorRange, equality with another instance can change
        // after construction.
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
        DefaultLevels that = (DefaultLevels) obj;
        return that.limits.equals(this.limits) && that.colorRange.equals(this.colorRange);
    }

    @Override
    public String toString() {
        return limits + ", " + colorRange;
    }
}
