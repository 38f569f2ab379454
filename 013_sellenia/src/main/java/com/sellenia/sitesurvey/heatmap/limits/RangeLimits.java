/*
 * Holds a heatmap value scale: absolute bounds, an optional cut-out window, a spacing, a
 * zero-alignment flag and per-area requirement limits that decide which ranges are grayed out. The
 * constructor checks the absolute bounds, turns open cut-out sides into infinities and indexes the
 * requirements by area id. It then builds the range list once through LimitsBuilder and
 * createRanges. listLimits, toRanges and the range getters all read that fixed list.
 * isRangeGrayedOut compares one of those ranges with the requirement that resolves for an area.
 */
package com.sellenia.sitesurvey.heatmap.limits;

import static java.lang.Double.NEGATIVE_INFINITY;
import static java.lang.Double.POSITIVE_INFINITY;
import static java.lang.Double.isFinite;
import static java.lang.Math.abs;

import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.RangeImp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.log4j.Logger;

public class RangeLimits extends AbstractLimits {

    /**
     * Which side of a requirement limit is grayed out.
     */
    public enum RequirementLimitType {

        /**
         * All values above the requirement are grayed out.
         */
        LESS_THAN,

        /**
         * All values below the requirement are grayed out.
         */
        GREATER_THAN,

        /**
         * No requirement, all values are plain (the default).
         */
        NONE
    }

    protected final double                      absoluteRangeMin;
    protected final double                      absoluteRangeMax;
    /**
     * A side that was not finite at construction is stored as the matching infinity, and
     * createRanges then opens the first or last range toward it.
     */
    protected final double                      cutoutRangeMin;
    protected final double                      cutoutRangeMax;
    protected final double                      spacing;
    protected final boolean                     alignRangesToZero;
    /**
     * Built once at the end of the constructor and never rebuilt; range lookups, listLimits,
     * toRanges, equals and hashCode all read it.
     */
    protected final List<Range>                 ranges;
    protected final List<RequirementLimit>      requirementLimits;
    /**
     * When two requirement limits list the same area id, the one later in the list wins.
     */
    protected final Map<UUID, RequirementLimit> areaToRequirementLimits;

    protected final static Logger logger = Logger.getLogger(RangeLimits.class);

    /**
     * With no requirement the limit is NaN and the type is NONE under the default area id, so
     * isRangeGrayedOut returns false for every range.
     */
    public RangeLimits(double absoluteRangeMin, double absoluteRangeMax, double cutoutRangeMin, double cutoutRangeMax,
            double spacing, boolean alignFixedRangesToZero) {
        this(absoluteRangeMin, absoluteRangeMax, cutoutRangeMin, cutoutRangeMax,
                Double.NaN, RequirementLimitType.NONE, spacing, alignFixedRangesToZero);
    }

    /**
     * Wraps the single requirement under the default area id with an empty display name.
     */
    public RangeLimits(double absoluteRangeMin, double absoluteRangeMax, double cutoutRangeMin, double cutoutRangeMax,
            double requirementLimit, RequirementLimitType requirementLimitType, double spacing,
            boolean alignFixedRangesToZero) {
        this(absoluteRangeMin, absoluteRangeMax, cutoutRangeMin, cutoutRangeMax,
                makeRequirementLimits(requirementLimit, requirementLimitType), spacing, alignFixedRangesToZero);
    }

    /**
     * The list must be non-null; getRequirementLimit, toString and zero-aligned bracket choice
     * also need it non-empty. It is stored as given. Assignment order matters: initRanges runs
     * last, hands this object to LimitsBuilder, and createRanges reads the alignment flag and the
     * first requirement type.
     */
    public RangeLimits(double absoluteRangeMin, double absoluteRangeMax, double cutoutRangeMin, double cutoutRangeMax,
            List<RequirementLimit> requirementLimitsList, double spacing, boolean alignRangesToZero) {
        if (!Double.isFinite(absoluteRangeMin))
            throw new IllegalArgumentException("absoluteRangeMin must be finite");
        if (!isFinite(absoluteRangeMax))
            throw new IllegalArgumentException("absoluteRangeMax must be finite");
        this.absoluteRangeMin = absoluteRangeMin;
        this.absoluteRangeMax = absoluteRangeMax;
        // NaN counts as not finite too, so a NaN cutoutRangeMin leaves the low side open, the same
        // as negative infinity.
        this.cutoutRangeMin = isFinite(cutoutRangeMin) ? cutoutRangeMin : Double.NEGATIVE_INFINITY;
        this.cutoutRangeMax = isFinite(cutoutRangeMax) ? cutoutRangeMax : Double.POSITIVE_INFINITY;
        this.requirementLimits = requirementLimitsList;
        this.areaToRequirementLimits = makeIdToValues(requirementLimitsList);
        // Only the magnitude is kept, so a spacing of -5 behaves as 5.
        this.spacing = abs(spacing);
        this.alignRangesToZero = alignRangesToZero;
        this.ranges = initRanges();
    }

    public static List<RequirementLimit> makeRequirementLimits(double requirementLimitValue,
            RequirementLimitType requirementLimitType) {
        RequirementLimit requirementLimit = new RequirementLimit(Levels.DEFAULT_AREA_ID, requirementLimitType,
                requirementLimitValue, "");
        // Arrays.asList returns a fixed-size list: elements can be sorted or replaced, but not
        // added or removed.
        List<RequirementLimit> requirementLimitsList = Arrays.asList(requirementLimit);
        return requirementLimitsList;

    }

    private static Map<UUID, RequirementLimit> makeIdToValues(List<RequirementLimit> requirementLimits) {
        Map<UUID, RequirementLimit> map = new HashMap<>();
        for (RequirementLimit requirementLimit : requirementLimits) {
            for (UUID areaID : requirementLimit.getAreaIds()) {
                map.put(areaID, requirementLimit);
            }
        }
        return map;
    }

    protected List<Range> initRanges() {
        final Collection<Double> orderedLimits = createOrderedLimits();
        return createRanges(orderedLimits);
    }

    protected Collection<Double> createOrderedLimits() {
        return new LimitsBuilder(this).build();
    }

    /**
     * Turns the ordered limits into ranges so that each limit value falls in exactly one range.
     * isLeftBracket decides whether a boundary belongs to the range above it. If it does not, a
     * lone start limit gets its own point range; the same applies to a lone end limit that does
     * belong above. Example, not aligned, both cut-out sides finite, limits -10, 0, 10: the ranges
     * are [-10,-10], (-10,0), [0,10) and [10,10].
     */
    protected List<Range> createRanges(final Collection<Double> rangeLimits) {
        final List<Range> result = new ArrayList<Range>();
        final Iterator<Double> iterator = rangeLimits.iterator();
        // Throws NoSuchElementException if the builder returns no limits.
        double start = iterator.next().doubleValue();
        if (isLeftUnbounded()) {
            // An open low side adds (-inf, start]. When start belongs to the range above, start is
            // excluded here instead.
            boolean includeStart = !isLeftBracket(start);
            result.add(new RangeImp(NEGATIVE_INFINITY, start, true, includeStart));
        } else if (!isLeftBracket(start)) {
            result.add(new RangeImp(start, start, true, true));
        }
        while (iterator.hasNext()) {
            final double nextStart = iterator.next().doubleValue();
            // The lower end is closed only when start belongs above, and the upper end is closed
            // only when nextStart does not belong to the range above it.
            final boolean includeStart = isLeftBracket(start);
            final boolean includeEnd = !isLeftBracket(nextStart);
            result.add(new RangeImp(start, nextStart, includeStart, includeEnd));
            start = nextStart;
        }
        if (isRightUnbounded()) {
            // An open high side adds [start, +inf), or (start, +inf) when start already closed the
            // previous range.
            boolean includeStart = isLeftBracket(start);
            result.add(new RangeImp(start, POSITIVE_INFINITY, includeStart, true));
        } else if (isLeftBracket(start)) {
            result.add(new RangeImp(start, start, true, true));
        }
        return result;
    }

    /**
     * Without alignment, a boundary at zero or above belongs to the range above it and a negative
     * one to the range below. With alignment, every boundary belongs below for LESS_THAN and above
     * for any other type of the first requirement.
     */
    private boolean isLeftBracket(double value) {
        if (!alignRangesToZero)
            return value >= 0;

        return getRequirementLimitType() != RequirementLimitType.LESS_THAN;
    }

    private boolean isLeftUnbounded() {
        return !isFinite(cutoutRangeMin);
    }

    private boolean isRightUnbounded() {
        return !isFinite(cutoutRangeMax);
    }

    @Override
    public int getRangeCount() {
        return ranges.size();
    }

    @Override
    public Range getRange(int i) {
        return ranges.get(i);
    }

    @Override
    public List<Double> listLimits() {
        // Rebuilds the limit values from the range bounds. An upper bound equal to the last value
        // added is skipped, so the point ranges from createRanges add no duplicates. The example
        // in createRanges gives -10, 0, 10, and an open side adds an infinity at that end.
        if (ranges.isEmpty()) {
            return Collections.emptyList();
        }
        List<Double> result = new ArrayList<Double>();
        double limit = ranges.get(0).getLowerBound();
        result.add(limit);

        for (Range each : ranges) {
            double upperBound = each.getUpperBound();
            if (upperBound != limit) {
                result.add(upperBound);
                limit = upperBound;
            }
        }
        return result;
    }

    /**
     * Builds a new array from the fixed list on every call instead of using the parent's cache.
     */
    @Override
    public Range[] toRanges() {
        return this.ranges.toArray(new Range[this.ranges.size()]);
    }

    public double getAbsoluteRangeMin() {
        return absoluteRangeMin;
    }

    public double getAbsoluteRangeMax() {
        return absoluteRangeMax;
    }

    public double getCutoutRangeMin() {
        return cutoutRangeMin;
    }

    public double getCutoutRangeMax() {
        return cutoutRangeMax;
    }

    /**
     * Reads the first requirement only and throws if the list is empty.
     */
    public double getRequirementLimit() {
        return requirementLimits.get(0).getLimit();
    }

    @Override
    public double getRequirementLimit(UUID areaId) {
        RequirementLimit grayoutsLimit = getRequrementLimit(areaId);
        return grayoutsLimit == null ? Double.NaN : grayoutsLimit.getLimit();
    }

    public String getRequirementDisplayName(UUID areaId) {
        RequirementLimit grayoutsLimit = getRequrementLimit(areaId);
        return grayoutsLimit == null ? null : grayoutsLimit.getDisplayName(areaId);
    }

    @Override
    public Map<UUID, String> getRequirementDisplayNames(UUID areaId) {
        RequirementLimit grayoutsLimit = getRequrementLimit(areaId);
        return grayoutsLimit == null ? null : grayoutsLimit.getIdToName();
    }

    /**
     * Returns null for an area with no requirement unless the fallback below applies.
     */
    private RequirementLimit getRequrementLimit(UUID areaId) {
        areaId = getIdUseFirstRequirementAreaIdIfNeeded(areaId);
        RequirementLimit grayoutsLimit = areaToRequirementLimits.get(areaId);
        return grayoutsLimit;
    }

    private UUID getIdUseFirstRequirementAreaIdIfNeeded(UUID areaId) {
        // With exactly one distinct area id indexed, every lookup, including a null or unknown id,
        // resolves to that area's requirement.
        if (areaToRequirementLimits.size() == 1)
            return requirementLimits.get(0).getAreaIds().get(0);
        return areaId;
    }

    public RequirementLimitType getRequirementLimitType() {
        return requirementLimits.get(0).getRequirementLimitType();
    }

    public RequirementLimitType getRequirementLimitType(UUID areaId) {
        RequirementLimit grayoutsLimit = getRequrementLimit(areaId);
        // An area without a requirement reads as NONE, so isRangeGrayedOut treats it as plain.
        return grayoutsLimit == null ? RequirementLimitType.NONE : grayoutsLimit.getRequirementLimitType();
    }

    public double getFixedRangeWidth() {
        return spacing;
    }

    public boolean isAlignFixedRangesToZero() {
        return alignRangesToZero;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(absoluteRangeMax);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(absoluteRangeMin);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (alignRangesToZero ? 1231 : 1237);
        result = prime * result + ((areaToRequirementLimits == null) ? 0 : areaToRequirementLimits.hashCode());
        temp = Double.doubleToLongBits(cutoutRangeMax);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(cutoutRangeMin);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(spacing);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((ranges == null) ? 0 : ranges.hashCode());
        result = prime * result + ((requirementLimits == null) ? 0 : requirementLimits.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RangeLimits other = (RangeLimits) obj;
        if (Double.doubleToLongBits(absoluteRangeMax) != Double.doubleToLongBits(other.absoluteRangeMax))
            return false;
        if (Double.doubleToLongBits(absoluteRangeMin) != Double.doubleToLongBits(other.absoluteRangeMin))
            return false;
        if (alignRangesToZero != other.alignRangesToZero)
            return false;
        if (areaToRequirementLimits == null) {
            if (other.areaToRequirementLimits != null)
                return false;
        } else if (!areaToRequirementLimits.equals(other.areaToRequirementLimits))
            return false;
        if (Double.doubleToLongBits(cutoutRangeMax) != Double.doubleToLongBits(other.cutoutRangeMax))
            return false;
        if (Double.doubleToLongBits(cutoutRangeMin) != Double.doubleToLongBits(other.cutoutRangeMin))
            return false;
        if (Double.doubleToLongBits(spacing) != Double.doubleToLongBits(other.spacing))
            return false;
        if (ranges == null) {
            if (other.ranges != null)
                return false;
        } else if (!ranges.equals(other.ranges))
            return false;
        if (requirementLimits == null) {
            if (other.requirementLimits != null)
                return false;
        } else if (!requirementLimits.equals(other.requirementLimits))
            return false;
        return true;
    }

    @Override
    public boolean isRangeGrayedOut(UUID areaId, int rangeIndex) {
        boolean isRangeGrayedOut = false;
        try {
            if (logger.isTraceEnabled()) {
                logger.trace("isRangeGrayedOut start");
                logger.trace("areaId:" + areaId + " index:" + rangeIndex);
            }

            RequirementLimitType grayoutsLimitType = getRequirementLimitType(areaId);
            if (RequirementLimitType.NONE.equals(grayoutsLimitType))
                return false;

            com.sellenia.visualization.Range toBeGrayedOutRange = getRange(rangeIndex);
            if (toBeGrayedOutRange == null)
                return false;

            double requirementLimitValue = getRequirementLimit(areaId);

            // For LESS_THAN, a range is grayed when it starts above the limit, or starts exactly
            // at the limit with that end open. With limit 10, (10,20] is grayed and [10,20) is
            // not. This path returns before the debug log.
            if (RequirementLimitType.LESS_THAN.equals(grayoutsLimitType)) {
                return toBeGrayedOutRange.getLowerBound() > requirementLimitValue
                        || !toBeGrayedOutRange.isLowerBoundInclusive()
                                && toBeGrayedOutRange.getLowerBound() == requirementLimitValue;
            } else {
                // For GREATER_THAN, any range starting below the limit is grayed, including one
                // that straddles it. With limit 10, both [0,10) and [5,15) are grayed. A NaN limit
                // makes every comparison false, so nothing is grayed.
                isRangeGrayedOut = toBeGrayedOutRange.getLowerBound() < requirementLimitValue;
            }

            if (logger.isDebugEnabled()) {
                logger.debug("requirementLimitValue:" + requirementLimitValue + " range:" + toBeGrayedOutRange
                        + " result:" + isRangeGrayedOut);
            }
            return isRangeGrayedOut;
        } finally {
            if (logger.isTraceEnabled()) {
                logger.trace("isRangeGrayedOut end");
            }
        }
    }

    @Override
    public List<RequirementLimit> getRequirementLimits() {
        // Returns the stored list itself, so changes made through it would reach this object.
        return requirementLimits;
    }

    @Override
    public String toString() {
        // getRequirementLimit throws here when the requirement list is empty.
        return "absoluteRangeMin:" + absoluteRangeMin + " absoluteRangeMax:" + absoluteRangeMax + " cutoutRangeMin:"
                + cutoutRangeMin + " cutoutRangeMax:" + cutoutRangeMax + getRequirementLimitsAsString()
                + " requirementLimit:" + getRequirementLimit() + " requirementLimitType:" + getRequirementLimitType()
                + " granularity:" + spacing + " adjustRangesToGranularity:" + alignRangesToZero + " ranges:"
                + Arrays.toString(ranges.toArray());
    }

    public String getRequirementLimitsAsString() {
        // Entries follow the map's iteration order, each written as the area id then the
        // requirement, with nothing between entries.
        StringBuilder sb = new StringBuilder(512);
        sb.append(" GrayoutsLimitsBegin:");
        for (Entry<UUID, RequirementLimit> grayoutsLimit : areaToRequirementLimits.entrySet()) {
            sb.append(grayoutsLimit.getKey());
            sb.append(", ");
            sb.append(grayoutsLimit.getValue());
        }
        sb.append(" GrayoutLimitsEnd:");
        return sb.toString();
    }
}
