/*
 * Turns heatmap limits and a color range into colored, bounded levels, kept per area and per range
 * index. Construction walks each area listed by the limits' requirement limits, computes one color
 * list for it and caches a Level for every range. Colors are spread across the ranges, grayed out
 * past an area's requirement limit, or taken by index straight from the color range. A lookup for
 * an area with no cached levels copies the paint of the DEFAULT_AREA_ID level and caches the copy.
 * The bound, size and label methods all read levels through this cache, and applyAlpha recolors
 * cached levels in place.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.accesspoint.RgbColorInterpolator;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits.RequirementLimitType;
import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.sitesurvey.heatmap.unitformat.BinaryUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.NullUnitFormat;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.RangeImp;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

@XStreamAlias("Levels")
public class DefaultLevels implements Levels {
    /**
     * A single level over 0 to 1 whose start and end colors are both fully transparent black.
     */
    public static final DefaultLevels EMPTY = new DefaultLevels(new Range[]{new RangeImp(0D, 1D)}, ColorRange.create(ColorPair.createColorPairRange(new Color(0, 0, 0, 0), new Color(0, 0, 0, 0))));

    private final Limits limits;

    /**
     * Left out of XStream output, so it is not written with the rest of the levels.
     */
    @XStreamOmitField
    private final UnitFormat unitFormat;

    /**
     * Not final because applyAlpha swaps in a translucent copy.
     */
    private ColorRange colorRange;

    /**
     * When false, colors are read from the color range by index, so it must hold at least as many
     * colors as there are ranges, or makeLevels fails on colors.get(i).
     */
    private final boolean isInterpolateColors;

    /**
     * When true, getRelativeLevelSize gives every level the same share, for example 0.05 each with
     * 20 levels.
     */
    private final boolean isConstantLevelSize;
    
    //  We cache the levels as they maybe computed
    //  (and that maybe rather expensive).

    @XStreamOmitField
    private final Map<AreaLevelKey, Level> levelCache = new HashMap<AreaLevelKey, Level>();

    /**
     * Ranges come from RangeFactory and are colored blue-green-red with the default 180 alpha.
     */
    public static DefaultLevels create( final int levelCount ) {
        final Range[] ranges = new RangeFactory().createHalfClosedRange( levelCount, 1D );
        return new DefaultLevels( ranges, ColorRange.BLUE_GREEN_RED );
    }

    /**
     * Same as create(20).
     */
    public static DefaultLevels createFromZeroToTwenty() {
        final Range[] ranges = new RangeFactory().createHalfClosedRange( 20, 1D );
        return new DefaultLevels( ranges, ColorRange.BLUE_GREEN_RED );
    }

    public static DefaultLevels createFromOneToOwerTwenty() {
        final Range[] ranges = new RangeFactory().createHalfClosedRangesWithBase( 20, 1D, 1D );
        return new DefaultLevels( ranges, ColorRange.BLUE_GREEN_RED );
    }

    /**
     * Free limits 0, 1 and 1.99, colored with a translucent red-to-green pair and a
     * NullUnitFormat.
     */
    public static DefaultLevels createBinary() {
        final FreeLimits limits = new FreeLimits( Arrays.<Double>asList( 0D, 1D, 1.99D ) );
        return new DefaultLevels( limits, ColorRange.createTranslucent( ColorPair.createColorPairRange( Color.RED, Color.GREEN ) ) );
    }
    
    public static DefaultLevels createBinary(final BinaryUnitFormat unitFormat) {
        final FreeLimits limits = new FreeLimits( Arrays.<Double>asList( 0D, 1D, 1.99D ) );
        return new DefaultLevels( limits, ColorRange.createTranslucent( ColorPair.createColorPairRange( Color.RED, Color.GREEN ) ), unitFormat);
    }

    /**
     * The only public path that turns constant level size on; alpha stays at 180.
     */
    public static DefaultLevels createWithConstantLevelSize(final Limits limits, final ColorRange colorRange, final UnitFormat unitFormat, final boolean isInterpolateColors) {
        return new DefaultLevels(limits, colorRange, unitFormat, isInterpolateColors, 180, true);
    }

    public DefaultLevels( Range[] ranges, ColorRange colorRange ) {
        this( FreeLimits.fromRanges( ranges ), colorRange );
    }

    public DefaultLevels( final Range[] ranges, final ColorRange colorRange, final UnitFormat unitFormat ) {
        this( FreeLimits.fromRanges( ranges ), colorRange, unitFormat, true );
    }
    
    public DefaultLevels( Limits limits, ColorRange colorRange ) {
        this( limits, colorRange, new NullUnitFormat(), true );
    }

    public DefaultLevels( final Limits limits, final ColorRange colorRange, final UnitFormat unitFormat ) {
        this( limits, colorRange, unitFormat, true );
    }
    
    /**
     * Every public constructor ends here, with alpha 180 and variable level size.
     */
    public DefaultLevels( final Limits limits, final ColorRange colorRange, final UnitFormat unitFormat, final boolean isInterpolateColors ) {
        this(limits, colorRange, unitFormat, isInterpolateColors, 180, false);
    }

    /**
     * Keeps this instance's unit format, interpolation flag and level-size flag, and rebuilds all
     * levels with the new limits, colors and alpha.
     */
    public DefaultLevels newLevelsWithNewLimitsWithAlpha(final Limits newLimits, ColorRange newColorRange, final int alpha) {
        return new DefaultLevels(newLimits, newColorRange, unitFormat, isInterpolateColors, alpha, isConstantLevelSize);
    }

    /**
     * The level cache is filled only for areas named by requirement limits; if there are none, it
     * stays empty and any getLevel call throws IllegalArgumentException.
     */
    private DefaultLevels( final Limits limits, final ColorRange colorRange, final UnitFormat unitFormat, final boolean isInterpolateColors, final int alpha, final boolean isConstantLevelSize ) {
        this.isConstantLevelSize = isConstantLevelSize;
        this.limits = limits;
        this.colorRange = colorRange;
        this.unitFormat = unitFormat;
        this.isInterpolateColors = isInterpolateColors;
        
        computeColorsAndMakeLevels(limits, colorRange, isInterpolateColors, alpha);
    }

    /**
     * An area listed under more than one requirement limit is rebuilt each time, and the last pass
     * overwrites the earlier cache entries.
     */
    private void computeColorsAndMakeLevels( final Limits limits, final ColorRange colorRange, final boolean isInterpolateColors, final int alpha ) {
        for(RequirementLimit requirementLimit: limits.getRequirementLimits()) {
            for(UUID areaId: requirementLimit.getAreaIds()) {
                makeLevels(areaId, limits, computeColors(areaId, limits, colorRange, isInterpolateColors, alpha) );
            }
        }
    }

    /**
     * Area ids are collected into a set first, which removes the duplicates from the
     * one-key-per-level cache and stops applyAreaAlpha from changing the map while its key stream
     * is still open.
     */
    public void applyAlpha(final int alpha) {
        this.colorRange = colorRange.createTranslucent(alpha);
        levelCache.keySet().stream().map(areaLevelKey -> areaLevelKey.getAreaId()).collect(Collectors.toSet()).stream().forEach(areaId -> {
            applyAreaAlpha(areaId, alpha);
        });
    }

    private void applyAreaAlpha(final UUID areaId, final int alpha) {
        final List<Color> colors = computeColors(areaId, limits, colorRange, isInterpolateColors, alpha);
        // Existing levels are recolored through setColor rather than replaced, so Level objects
        // already handed out pick up the new alpha; missing indexes get new levels.
        for (int i = 0; i < limits.toRanges().length; i++) {
            final Color color = colors.get(i);
            
            Level level = levelCache.get(makeAreaLevelKey(areaId, i));
            if(level == null) {
                level = makeLevel(areaId, i, limits, color);
                levelCache.put(makeAreaLevelKey(areaId, i), level);
            } else {
                level.setColor(color);
            }
        }
    }

    /**
     * RangeLimits spread colors over the whole absolute min to max span, not just over the ranges,
     * then gray them out when the area has a non-NaN requirement limit. Other limits spread colors
     * over their ranges. Without interpolation, areaId and alpha are ignored and the color range's
     * own colors are used.
     */
    private List<Color> computeColors( final UUID areaId, final Limits limits, final ColorRange colorRange, final boolean isInterpolateColors, final int alpha ) {
        final List<Color> result;
        if ( isInterpolateColors ) {
            if(limits instanceof RangeLimits) {
                final RangeLimits rangeLimits = ((RangeLimits)limits);
                final Range[] ranges = limits.toRanges();
                final Color[] rawColors = colorRange.divideBetweenRangeValues( ranges, new RangeImp( rangeLimits.getAbsoluteRangeMin(), rangeLimits.getAbsoluteRangeMax() ) );
                if(!Double.isNaN(rangeLimits.getRequirementLimit(areaId))) {
                    result = grayoutColorsIfNeeded(rangeLimits, areaId, ranges, rawColors, alpha);
                } else {
                    result = Arrays.<Color>asList(rawColors);
                }
            } else {
                final Color[] computed = colorRange.divideBetweenRangeValues( limits.toRanges() );
                result = Arrays.<Color>asList( computed );
            }
        } else {
            result = collectColorRangeColors( colorRange );
        }
        return result;
    }

    /**
     * GREATER_THAN grays each range whose lower bound is below the limit, picking a shade by the
     * range midpoint between min(limit, absMin) and min(limit, absMax). For example, limit -70 and
     * absolute span -100 to -30 give -100 and -70. Range -90 to -80 has midpoint -85, so its
     * fraction is 15/30 = 0.5, halfway along the gray pair. A range that starts at minus infinity
     * gets the start gray.
     */
    private List<Color> grayoutColorsIfNeeded( final RangeLimits limits, final UUID areaId, final Range[] ranges, final Color[] rawColors, final int alpha ) {
        final List<Color> result = new ArrayList<Color>();
        final double requirementLimit = limits.getRequirementLimit( areaId );
        if (RequirementLimitType.GREATER_THAN.equals(limits.getRequirementLimitType(areaId))) {
            final ColorPair gray = ColorRange.OUTSIDE_CRITERION_COLOR_RANGE.createTranslucent(alpha).getColorPair(0);
            final double maxAbsolute = Math.min(requirementLimit, limits.getAbsoluteRangeMax());
            final double minAbsolute = Math.min(requirementLimit, limits.getAbsoluteRangeMin());
            for(int rangeIndex = 0; rangeIndex < rawColors.length; rangeIndex++) {
                final Color color = rawColors[rangeIndex];
                final Range range = ranges[rangeIndex];
                if(range.getLowerBound() < requirementLimit) {
                    final double middle = range.getLowerBound() + (range.getUpperBound() - range.getLowerBound()) / 2;
                    if(middle >= maxAbsolute) {
                        result.add(gray.getEndColorAwt());
                    } else if(middle <= minAbsolute || Double.isInfinite(range.getLowerBound())) {
                        result.add(gray.getStartColorAwt());
                    } else {
                        result.add(RgbColorInterpolator.INSTANCE.interpolate2(gray.getStartColorAwt(), gray.getEndColorAwt(), (middle - minAbsolute) / (maxAbsolute - minAbsolute)));
                    }
                } else {
                    result.add(color);
                }
            }
            return result;
        }
        // LESS_THAN mirrors this with the inverted gray pair and max() clamps. For limit 10 and
        // span 0 to 40, the ends are 10 and 40, so range 20 to 30 (midpoint 25) maps to 15/30 =
        // 0.5. An open-ended top range gets the end gray.
        if (RequirementLimitType.LESS_THAN.equals(limits.getRequirementLimitType(areaId))) {
            final ColorPair gray = ColorRange.OUTSIDE_CRITERION_COLOR_RANGE_INVERTED.createTranslucent(alpha).getColorPair(0);
            final double maxAbsolute = Math.max(requirementLimit, limits.getAbsoluteRangeMax());
            final double minAbsolute = Math.max(requirementLimit, limits.getAbsoluteRangeMin());
            for(int rangeIndex = 0; rangeIndex < rawColors.length; rangeIndex++) {
                final Color color = rawColors[rangeIndex];
                final Range range = ranges[rangeIndex];
                // A range that starts exactly at the limit with an exclusive lower bound holds
                // only values above the limit, so it is grayed too.
                if(range.getLowerBound() > requirementLimit || (!range.isLowerBoundInclusive() && range.getLowerBound() == requirementLimit)) {
                    final double middle = range.getLowerBound() + (range.getUpperBound() - range.getLowerBound()) / 2;
                    if(middle >= maxAbsolute  || Double.isInfinite(range.getUpperBound())) {
                        result.add(gray.getEndColorAwt());
                    } else if(middle <= minAbsolute) {
                        result.add(gray.getStartColorAwt());
                    } else {
                        result.add(RgbColorInterpolator.INSTANCE.interpolate2(gray.getStartColorAwt(), gray.getEndColorAwt(), (middle - minAbsolute) / (maxAbsolute - minAbsolute)));
                    }
                } else {
                    result.add(color);
                }
            }
            return result;
        }
        // Any other requirement type keeps the raw colors.
        return Arrays.asList(rawColors);
    }

    /**
     * Returns one color per color-range entry, in index order.
     */
    private List<Color> collectColorRangeColors( ColorRange colorRange ) {
        final int size = colorRange.getSize();
        List<Color> result = new ArrayList<Color>( size );
        for ( int i = 0; i < size; i++ ) {
            result.add( colorRange.getColor( i ) );
        }
        return result;
    }

    /**
     * Each (area, index) key is overwritten, so calling this again for an area replaces its
     * levels.
     */
    private void makeLevels( final UUID areaId, final Limits limits, final List<Color> colors ) {
        for ( int i = 0; i < limits.toRanges().length; i++ ) {
            final Level level = makeLevel( areaId, i, limits, colors.get( i ) );
            final AreaLevelKey key = makeAreaLevelKey( areaId, i );
            levelCache.put( key, level );
        }
    }

    /**
     * Returns the same Limits object as getRealLimits.
     */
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

    /**
     * Reads the DEFAULT_AREA_ID entry, so it works only when that area was built or recolored.
     */
    public Level getLevel( int levelIndex ) {
        return getAreaLevel( DEFAULT_AREA_ID, levelIndex );
    }

    /**
     * On a cache miss, the new level takes this area's range, gray-out flag, requirement limit and
     * names, but the default area's paint. It does not take this area's gray-out colors. If the
     * default area has no level at that index, this throws.
     */
    public Level getAreaLevel( final UUID areaId, final int levelIndex ) {
        final AreaLevelKey key = makeAreaLevelKey( areaId, levelIndex );
        Level result = levelCache.get( key );
        if(result != null) {
            return result;
        } else {
            Level areaLevelZero = levelCache.get( makeAreaLevelKey( DEFAULT_AREA_ID, levelIndex) );
            if(areaLevelZero != null) {
                result = makeLevel( areaId, levelIndex, limits, areaLevelZero.getPaint() );
                levelCache.put( key, result );
                return result;
            } else {
                throw new IllegalArgumentException("Cannot find level " + levelIndex + " for " + DEFAULT_AREA_ID + " area.");
            }
        }
    }

    /**
     * A null area falls back to the default area's levels.
     */
    public List<Level> getLevelsFor( final UUID areaId ) {
        if ( areaId == null ) {
            return getLevels();
        }
        final int numberOfLevels = limits.getRangeCount();
        final List<Level> result = new ArrayList<Level>( numberOfLevels );
        for ( int i = 0; i < numberOfLevels; i++ ) {
            result.add( getAreaLevel( areaId, i ) );
        }
        return result;
    }

    public List<Level> getLevels() {
        final int numberOfLevels = limits.getRangeCount();
        final List<Level> result = new ArrayList<Level>( numberOfLevels );
        for ( int i = 0; i < numberOfLevels; i++ ) {
            result.add( getLevel( i ) );
        }
        return result;
    }

    /**
     * Range and grayed-out state come from limits for this area and index; the requirement limit
     * and display names are attached afterward.
     */
    private Level makeLevel( final UUID areaId, final int levelIndex, final Limits limits, final Color color ) {
        final Level result = Level.createLevel( limits.getRange( levelIndex ), limits.isRangeGrayedOut(areaId, levelIndex), color );
        result.setRequirementLimit(limits.getRequirementLimit(areaId));
        result.setRequirementDisplayNames( limits.getRequirementDisplayNames( areaId ) );
        return result;
    }

    private AreaLevelKey makeAreaLevelKey( UUID areaId, int levelIndex ) {
        return new AreaLevelKey( areaId, levelIndex );
    }

    public Color getAreaLevelColor( UUID areaId, int levelIndex ) {
        final Level areaLevel = getAreaLevel( areaId, levelIndex );
        if(areaLevel != null) {
            return areaLevel.getPaint();
        } else {
            throw new IllegalArgumentException("Cannot find level " + levelIndex + " for " + areaId + " area.");
        }
    }

    /**
     * Linear scan over the default area's levels; the first level that contains the value wins,
     * and -1 means no level contains it.
     */
    public int levelIndexForValue( final double value ) {
        //  Default levels have AreaLevelKey for each individual area level, but they're
        //  identical, so now we need to find the correct level just for single area.
        for ( int i = 0; i < getLevelCount(); i++ ) {
            if ( getLevel( i ).contains( value ) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The share each level would get if all were equal, for example 0.25 with 4 levels.
     */
    private double averageBinSize() {
        return 1D / getLevelCount();
    }

    /**
     * An open first level cannot give a finite start, so its upper bound is used as the low end.
     */
    public double lowBound() {
        if ( firstLevel().hasInfiniteLowBound() ) {
            return firstLevel().upBound();
        } else {
            return firstLevel().lowBound();
        }
    }

    /**
     * An open last level is drawn as one average share. With 5 levels, lowBound 0 and a last level
     * starting at 40, the result is 0 + 40 × 1/(1 − 0.2) = 50, so the open level covers 10 of 50.
     */
    public double upBound() {
        final Level lastLevel = lastLevel();
        if ( lastLevel.hasInfiniteUpBound() ) {
            double lengthOfPenultimateLevel = lastLevel.lowBound() - lowBound();
            return lowBound() + lengthOfPenultimateLevel * ( 1D / ( 1D - averageBinSize() ) );
        } else {
            return lastLevel.upBound();
        }
    }

    private Level lastLevel() {
        return getLevel( getLevelCount() - 1 );
    }

    /**
     * With finite ends, each level's share is its length over the total. A level of length 10 in a
     * total from 0 to 50 gets 0.2. If either end of the scale is open, every level gets the
     * average share.
     */
    public double getRelativeLevelSize( final int levelIndex ) {
        if(isConstantLevelSize) {
            return 1D / getLevelCount();
        }
        if ( lastLevel().hasInfiniteUpBound() ||
             firstLevel().hasInfiniteLowBound() ) {
            return averageBinSize();
        }
        final Level level = getLevel( levelIndex );
        if ( level.hasInfiniteUpBound() ||
             level.hasInfiniteLowBound() ) {
            return averageBinSize();
        }
        return level.length() / totalLength();
    }

    /**
     * Uses the extrapolated upBound, so an open last level still has a finite total.
     */
    private double totalLength() {
        return upBound() - lowBound();
    }

    public UnitFormat getUnitFormat() {
        return unitFormat;
    }

    /**
     * The empty check must come first, because firstLevel would otherwise throw from getAreaLevel.
     */
    public String describeLowBound() {
        if ( getLevelCount() == 0 ) return "";
        final Level firstLevel = firstLevel();
        return unitFormat.describeLowerBound(firstLevel);
    }

    private Level firstLevel() {
        return getLevel( 0 );
    }

    public String describeUpBound() {
        if ( getLevelCount() == 0 ) return "";
        return unitFormat.describeUpperBound(getLevel( getLevelCount() - 1 ) );
    }

    public boolean isInterpolating() {
        return isInterpolateColors;
    }

    public boolean isEmpty() {
        return getLevelCount() == 0;
    }

    /**
     * Hashing only limits stays consistent with equals, which also requires equal limits.
     */
    @Override
    public int hashCode() {
        return limits.hashCode();
    }

    /**
     * Needs the exact same class plus equal limits and color range; the flags, unit format and
     * cached levels are not compared.
     */
    @Override
    public boolean equals( Object obj ) {
        if ( obj == null ) return false;
        if ( !obj.getClass().equals( this.getClass() ) ) return false;
        final DefaultLevels other = (DefaultLevels)obj;
        return other.limits.equals( limits ) && other.colorRange.equals( colorRange );
    }

    @Override
    public String toString() {
        return limits + ", " + colorRange;
    }

}
