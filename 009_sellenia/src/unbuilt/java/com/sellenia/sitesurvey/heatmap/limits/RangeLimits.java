/*
 * Turns a span of values into an ordered list of heat-map ranges and answers per-area requirement
 * queries against them. The main constructor rejects non-finite absolute bounds, widens non-finite
 * cutout bounds to infinity and indexes requirement limits by area id before calling initRanges,
 * because LimitsBuilder reads those fields to collect sorted boundary values. createRanges joins
 * neighbouring boundaries into ranges, using isLeftBracket to set each boundary's flags, and adds
 * open-ended or zero-width ranges at the ends. Later methods only read these ranges and the area
 * map, for example to decide whether a range is grayed out.
 */
package com.sellenia.sitesurvey.heatmap.limits;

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
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RangeLimits extends AbstractLimits {

    /**
     * Specifies the type of grayout limit.
     */
    public enum RequirementLimitType {

        /**
         * All values above requirement are grayed out
         */
        LESS_THAN,

        /**
         * All values below requirement are grayed out
         */
        GREATER_THAN,

        /**
         * Not requirement, all values are plain
         * Default requirement
         */
        NONE

    }

    protected static final Logger logger = LoggerFactory.getLogger(RangeLimits.class);

    /**
     * Always finite, since the constructor throws otherwise; the evenly spaced boundaries are
     * generated across this span.
     */
    protected final double absoluteRangeMin;
    protected final double absoluteRangeMax;
    /**
     * Infinite when the matching gradient bound was not finite; an infinite side makes
     * createRanges add a range reaching to that infinity.
     */
    protected final double cutoutRangeMin;
    protected final double cutoutRangeMax;

    /**
     * Stored as an absolute value, so a negative spacing argument gives the same grid as its
     * positive counterpart.
     */
    protected final double spacing;
    protected final boolean alignRangesToZero;

    protected final List<Range> ranges;

    protected final List<RequirementLimit> requirementLimits;
    /**
     * Each area id of each limit points at that limit; when two limits list the same id, the later
     * one in the list wins because put overwrites.
     */
    protected final Map<UUID, RequirementLimit> areaToRequirementLimits;

    public RangeLimits(double absoluteLow, double absoluteHigh, double gradientLeftBound, double gradientRightBound,
            double spacing,
            boolean adjustRangesToZero) {

        // Uses a NaN criterion of type NONE, so the default area gets no finite value and
        // LimitsBuilder adds no boundary for it.
        this(absoluteLow, absoluteHigh, gradientLeftBound, gradientRightBound, Double.NaN,
                RequirementLimitType.NONE, spacing, adjustRangesToZero);
    }

    public RangeLimits(double absoluteLow, double absoluteHigh, double gradientLeftBound, double gradientRightBound,
            double criterionValue, RequirementLimitType criterionType, double spacing,
            boolean adjustRangesToZero) {

        this(absoluteLow, absoluteHigh, gradientLeftBound, gradientRightBound,
                makeRequirementLimits(criterionValue, criterionType), spacing, adjustRangesToZero);
    }

    /**
     * Wraps one criterion under the default area id with an empty display name; Arrays.asList
     * gives a fixed-size list.
     */
    public static List<RequirementLimit> makeRequirementLimits(double criterionValue, RequirementLimitType criterionType){
        RequirementLimit requirementLimit = new RequirementLimit(Levels.DEFAULT_AREA_ID, criterionType, criterionValue, "");
        return Arrays.asList(requirementLimit);
    }

    /**
     * Assignment order matters: ranges must come last, since initRanges runs LimitsBuilder, which
     * reads this object's bounds, spacing, alignment flag and requirement limits.
     */
    public RangeLimits(double absoluteLow, double absoluteHigh, double gradientLeftBound, double gradientRightBound,
            List<RequirementLimit> criterions,
            double spacing,
            boolean adjustRangesToZero) {
        if (!Double.isFinite(absoluteLow)) {
            throw new IllegalArgumentException("absoluteRangeMin must be finite");
        }
        if (!Double.isFinite(absoluteHigh)) {
            throw new IllegalArgumentException("absoluteRangeMax must be finite");
        }
        this.absoluteRangeMin = absoluteLow;
        this.absoluteRangeMax = absoluteHigh;

        // NaN or infinite gradient bounds become the matching infinity, so LimitsBuilder.add
        // accepts any finite value on that side.
        this.cutoutRangeMin = Double.isFinite(gradientLeftBound) ? gradientLeftBound : Double.NEGATIVE_INFINITY;
        this.cutoutRangeMax = Double.isFinite(gradientRightBound) ? gradientRightBound : Double.POSITIVE_INFINITY;

        this.requirementLimits = criterions;
        this.areaToRequirementLimits = makeIdToValues(requirementLimits);
        this.spacing = Math.abs(spacing);
        this.alignRangesToZero = adjustRangesToZero;
        ranges = initRanges();
    }


    /**
     * Inverts limit-to-areas into area-to-limit; an empty list gives an empty map, so every area
     * lookup then returns null.
     */
    private static Map<UUID, RequirementLimit> makeIdToValues(List<RequirementLimit> requirementLimits) {
        Map<UUID, RequirementLimit> result = new HashMap<>();
        for (RequirementLimit requirementLimit : requirementLimits) {
            for (UUID id : requirementLimit.getAreaIds()) {
                result.put(id, requirementLimit);
            }
        }
        return result;
    }

    protected List<Range> initRanges() {
        Collection<Double> orderedLimits = createOrderedLimits();
        return createRanges(orderedLimits);
    }

    protected Collection<Double> createOrderedLimits() {
        LimitsBuilder builder = new LimitsBuilder(this);
        return builder.build();
    }

    /**
     * Needs at least one limit, otherwise the first iterator.next throws NoSuchElementException.
     * Each shared limit passes isLeftBracket as the third flag of the range above it and its
     * negation as the fourth flag of the range below, so its two neighbours carry opposite flags.
     * Example, no zero alignment, infinite cutouts, limits -10, -8, -5, -2, 2, 5, 8, 10: one range
     * from negative infinity to -10, seven between neighbours, one from 10 upward, nine in all.
     */
    protected List<Range> createRanges(Collection<Double> limits) {
        List<Range> ranges = new ArrayList<>();
        Iterator<Double> iterator = limits.iterator();
        double previousLimit = iterator.next();
        if(isLeftUnbounded()) {
            boolean exclusiveLeft = !isLeftBracket(previousLimit);
            ranges.add(new RangeImp(Double.NEGATIVE_INFINITY, previousLimit, true, exclusiveLeft));
        }else if(!isLeftBracket(previousLimit)){
            ranges.add(new RangeImp(previousLimit, previousLimit, true, true));
        }
        while (iterator.hasNext()) {
            double currentLimit = iterator.next();
            boolean inclusiveLeft = isLeftBracket(previousLimit);
            boolean exclusiveRight = !isLeftBracket(currentLimit);
            ranges.add(new RangeImp(previousLimit, currentLimit, inclusiveLeft, exclusiveRight));
            previousLimit = currentLimit;
        }
        if(isRightUnbounded()) {
            boolean inclusiveLeft = isLeftBracket(previousLimit);
            ranges.add(new RangeImp(previousLimit, Double.POSITIVE_INFINITY, inclusiveLeft, true));
        }else if(isLeftBracket(previousLimit)){
            ranges.add(new RangeImp(previousLimit, previousLimit, true, true));
        }
        return ranges;
    }

    /**
     * Without zero alignment the answer follows the sign, true for zero and positive values; with
     * it every value gets the same answer, false only when the first requirement limit is
     * LESS_THAN, and an empty requirement list throws IndexOutOfBoundsException.
     */
    private boolean isLeftBracket(double value){
        if(!alignRangesToZero){
            return value >= 0;
        }else{
            return !RequirementLimitType.LESS_THAN.equals(getRequirementLimitType());
        }
    }

    private boolean isLeftUnbounded(){
        return !Double.isFinite(cutoutRangeMin);
    }

    private boolean isRightUnbounded(){
        return !Double.isFinite(cutoutRangeMax);
    }

    @Override
    public int getRangeCount() {
        return ranges.size();
    }

    @Override
    public Range getRange(int index) {
        return ranges.get(index);
    }

    /**
     * Starts with the lowest lower bound and appends each upper bound differing from the last one
     * added, so zero-width ranges add no repeat; the nine-range example gives negative infinity,
     * -10, -8, -5, -2, 2, 5, 8, 10, positive infinity.
     */
    @Override
    public List<Double> listLimits() {
        if (ranges.isEmpty()) {
            return Collections.emptyList();
        }
        List<Double> listLimits = new ArrayList<>();
        double previousUpperBound = ranges.get(0).getLowerBound();
        listLimits.add(previousUpperBound);
        for (Range range : ranges) {
            double upperBound = range.getUpperBound();
            if (upperBound != previousUpperBound) {
                listLimits.add(upperBound);
                previousUpperBound = upperBound;
            }
        }
        return listLimits;
    }

    @Override
    public Range[] toRanges() {
        return ranges.toArray(new Range[ranges.size()]);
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
     * Reads only the first requirement limit and throws IndexOutOfBoundsException when the list is
     * empty.
     */
    public double getRequirementLimit() {
        RequirementLimit requirementLimit = this.requirementLimits.get(0);
        return requirementLimit.getLimit();
    }

    /**
     * Returns NaN when no requirement limit resolves for the area.
     */
    @Override
    public double getRequirementLimit(UUID areaId) {
        RequirementLimit requirementLimit = getRequrementLimit(areaId);
        if (requirementLimit == null) {
            return Double.NaN;
        }
        return requirementLimit.getLimit();
    }

    public String getRequirementDisplayName(UUID id) {
        RequirementLimit requirementLimit = getRequrementLimit(id);
        if (requirementLimit == null) {
            return null;
        }
        return requirementLimit.getDisplayName(id);
    }

    /**
     * Returns the resolved limit's whole area-to-name map, covering every area sharing it, not
     * only the requested id.
     */
    @Override
    public Map<UUID, String> getRequirementDisplayNames(UUID id) {
        RequirementLimit requirementLimit = getRequrementLimit(id);
        if (requirementLimit == null) {
            return null;
        }
        return requirementLimit.getIdToName();
    }

    private RequirementLimit getRequrementLimit(UUID areaId) {
        UUID idUseFirstRequirementAreaIdIfNeeded = getIdUseFirstRequirementAreaIdIfNeeded(areaId);
        return areaToRequirementLimits.get(idUseFirstRequirementAreaIdIfNeeded);
    }

    /**
     * When exactly one area id is known, any requested id, even an unknown or null one, is
     * replaced by it, since the first limit's first area id must be that single key; so a map
     * holding only the default area resolves every id.
     */
    private UUID getIdUseFirstRequirementAreaIdIfNeeded(UUID areaId){
        UUID result  = areaId;
        if(areaToRequirementLimits.size() == 1){
            // hack force default area ID to link right requirementLimit
            RequirementLimit requirementLimit = requirementLimits.get(0);
            List<UUID> areaIds = requirementLimit.getAreaIds();
            result = areaIds.get(0);
        }
        return result;
    }

    /**
     * Type of the first requirement limit, relied on by isLeftBracket and toString; an empty list
     * throws IndexOutOfBoundsException.
     */
    public RequirementLimitType getRequirementLimitType() {
        RequirementLimit requirementLimit = requirementLimits.get(0);
        return requirementLimit.getRequirementLimitType();
    }

    /**
     * Falls back to NONE when no limit resolves for the area, which makes isRangeGrayedOut return
     * false.
     */
    public RequirementLimitType getRequirementLimitType(UUID areaId) {
        RequirementLimit requirementLimit = getRequrementLimit(areaId);
        if (requirementLimit == null) {
            return RequirementLimitType.NONE;
        }
        return requirementLimit.getRequirementLimitType();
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
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a plain RangeLimits.
        if (getClass() != obj.getClass()) {
            return false;
        }
        RangeLimits other = (RangeLimits) obj;
        if (Double.doubleToLongBits(absoluteRangeMax) != Double.doubleToLongBits(other.absoluteRangeMax)) {
            return false;
        }
        if (Double.doubleToLongBits(absoluteRangeMin) != Double.doubleToLongBits(other.absoluteRangeMin)) {
            return false;
        }
        if (alignRangesToZero != other.alignRangesToZero) {
            return false;
        }
        if (areaToRequirementLimits == null) {
            if (other.areaToRequirementLimits != null) {
                return false;
            }
        } else if (!areaToRequirementLimits.equals(other.areaToRequirementLimits)) {
            return false;
        }
        if (Double.doubleToLongBits(cutoutRangeMax) != Double.doubleToLongBits(other.cutoutRangeMax)) {
            return false;
        }
        if (Double.doubleToLongBits(cutoutRangeMin) != Double.doubleToLongBits(other.cutoutRangeMin)) {
            return false;
        }
        if (Double.doubleToLongBits(spacing) != Double.doubleToLongBits(other.spacing)) {
            return false;
        }
        if (ranges == null) {
            if (other.ranges != null) {
                return false;
            }
        } else if (!ranges.equals(other.ranges)) {
            return false;
        }
        // List equality uses RequirementLimit.equals, which checks only type and value; differing
        // area ids are caught by the area map comparison above.
        if (requirementLimits == null) {
            if (other.requirementLimits != null) {
                return false;
            }
        } else if (!requirementLimits.equals(other.requirementLimits)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isRangeGrayedOut(UUID areaId, int rangeIndex) {
        try {
            if (logger.isTraceEnabled()) {
                logger.trace("isRangeGrayedOut start");
                logger.trace("areaId:" + areaId + " index:" + rangeIndex);
            }
            RequirementLimitType grayoutLimitsType = getRequirementLimitType(areaId);
            if (RequirementLimitType.NONE.equals(grayoutLimitsType)) {
                return false;
            }
            Range range = getRange(rangeIndex);
            if (range == null) {
                return false;
            }
            double requirementLimitValue = getRequirementLimit(areaId);
            // LESS_THAN grays a range lying above the limit: its lower bound is greater, or equal
            // but not inclusive. With limit -5, a range starting at -2 is grayed, one starting
            // inclusively at -5 is not.
            if (RequirementLimitType.LESS_THAN.equals(grayoutLimitsType)) {
                return (range.getLowerBound() > requirementLimitValue) || (!range.isLowerBoundInclusive()
                        && (range.getLowerBound() == requirementLimitValue));
            }
            // GREATER_THAN grays any range whose lower bound is below the limit, even one reaching
            // past it; a NaN limit makes this false.
            boolean result = range.getLowerBound() < requirementLimitValue;
            if (logger.isDebugEnabled()) {
                logger.debug("requirementLimitValue:" + requirementLimitValue +
                        " range:" + range + " result:" + result);
            }
            return result;
        } finally {
            if (logger.isTraceEnabled()) {
                logger.trace("isRangeGrayedOut end");
            }
        }
    }

    @Override
    public List<RequirementLimit> getRequirementLimits() {
        return requirementLimits;
    }

    @Override
    public String toString() {
        // Calls getRequirementLimit and getRequirementLimitType, so an empty requirement list
        // makes toString throw.
        return "absoluteRangeMin:" + absoluteRangeMin +
                " absoluteRangeMax:" + absoluteRangeMax +
                " cutoutRangeMin:" + cutoutRangeMin +
                " cutoutRangeMax:" + cutoutRangeMax +
                getRequirementLimitsAsString() +
                " requirementLimit:" + getRequirementLimit() +
                " requirementLimitType:" + getRequirementLimitType() +
                " granularity:" + spacing +
                " adjustRangesToGranularity:" + alignRangesToZero +
                " ranges:" + Arrays.toString(ranges.toArray());
    }

    /**
     * Lists each area id with its limit in HashMap iteration order, which is unspecified.
     */
    public String getRequirementLimitsAsString() {
        StringBuilder result = new StringBuilder(512);
        result.append(" GrayoutsLimitsBegin:");
        for (Map.Entry<UUID, RequirementLimit> entry : areaToRequirementLimits.entrySet()) {
            result.append(entry.getKey()).append(", ");
            result.append(entry.getValue());
        }
        result.append(" GrayoutLimitsEnd:");
        return result.toString();
    }
}
