/*
 * Computes channel-overlap heatmap ranges whose boundaries all sit at half-integers, so no whole
 * value lies on a boundary. The constructor does all the work. It turns requirement limits into
 * grayout boundaries and gradient steps into candidate boundaries. It then clips the candidates to
 * the cutout edges, merges in the grayouts and drops anything at or below 1. Finally it links the
 * sorted boundaries into adjacent ranges.
 */
package com.sellenia.sitesurvey.heatmap.limits;

import com.sellenia.visualization.Range;
import com.sellenia.visualization.RangeImp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class ChannelOverlapRangeLimitsBuilder {

    private List<Double> nonCutoutLevels = new ArrayList<>();
    /**
     * Negative and positive infinity mean there is no cutout on that side; initCutouts replaces
     * them only when the setting is finite.
     */
    private double cutoutLeft = Double.NEGATIVE_INFINITY;
    private double cutoutRight = Double.POSITIVE_INFINITY;

    private final RangeLimitsSettings settings;
    private Set<Double> grayouts = new HashSet<>();
    private List<Double> levelPositionArray = new ArrayList<>();
    private List<Range> ranges = new ArrayList<>();

    /**
     * The init steps must run in this order: initLevelValues reads the grayouts, candidates and
     * cutout edges built before it, and initRanges reads its sorted output.
     */
    ChannelOverlapRangeLimitsBuilder(RangeLimitsSettings settings) {
        this.settings = settings;

        initGrayouts();
        initNonCutoutLevels();
        initCutouts();
        initLevelValues();
        initRanges();
    }

    private void initGrayouts() {
        for (RequirementLimit requirementLimit : settings.criterions) {
            // The limit is rounded to a whole number and clamped at zero before it is shifted by
            // half a step.
            final double bound = Math.max(0, Math.round(requirementLimit.getLimit()));
            if (!Double.isFinite(bound)) {
                continue;
            }
            switch (requirementLimit.getRequirementLimitType()) {
                case GREATER_THAN:
                    // GREATER_THAN puts the boundary half below the bound, for example 20 gives
                    // 19.5. A bound of 1 yields -0.5, which initLevelValues later drops because it
                    // is at or below 1.
                    grayouts.add(bound == 1 ? 0 - 0.5 : bound - 0.5);
                    break;
                case LESS_THAN:
                    // LESS_THAN puts the boundary half above the bound, for example 5 gives 5.5. A
                    // bound of 0 yields 1.5 rather than 0.5, which would be dropped as at or below
                    // 1.
                    grayouts.add(bound == 0 ? 1 + 0.5 : bound + 0.5);
                    break;
                case NONE:
                default:
                    break;
            }
        }
    }

    private void initNonCutoutLevels() {
        Set<Double> set = nonCutoutLevelSet();
        nonCutoutLevels = new ArrayList<>(set);
        Collections.sort(nonCutoutLevels);
    }

    private Set<Double> nonCutoutLevelSet() {

        // level boundaries lie half way between whole values
        Set<Double> set = RangeLimitsUtil
                .range(settings.gradientLeftBound, settings.gradientRightBound, settings.spacing)
                .boxed()
                .map(value -> Math.round(value) - 0.5)
                .collect(Collectors.toSet());

        // Both gradient ends are added explicitly, so they become boundaries even if the stepped
        // range does not land on them. The set removes values that round to the same integer.
        set.add(Math.round(settings.gradientLeftBound) - 0.5);
        set.add(Math.round(settings.gradientRightBound) - 0.5);

        return set;
    }

    private void initCutouts() {
        if (Double.isFinite(settings.cutoutLeftBound)) {
            double bound = Math.round(settings.cutoutLeftBound);
            // A left bound that rounds to 1 is treated as 0, so the edge becomes -0.5 rather than
            // 0.5. A bound of 3.4 rounds to 3 and gives 2.5.
            if (bound == 1) {
                bound = 0;
            }
            cutoutLeft = bound - 0.5;
        }

        // right cutout
        if (Double.isFinite(settings.cutoutRightBound)) {
            // The right edge sits half above the rounded bound, so 12.7 gives 13.5. A bound that
            // rounds to 0 is treated as 1, which gives 1.5.
            double bound = Math.round(settings.cutoutRightBound);
            if (bound == 0) {
                bound = 1;
            }
            cutoutRight = bound + 0.5;
        }
    }

    private void initLevelValues() {
        Set<Double> set = new HashSet<>(nonCutoutLevels);

        // Candidates on or outside either cutout edge are removed, and the finite edges themselves
        // are then added as boundaries.
        set.removeIf(aDouble -> (aDouble <= cutoutLeft || cutoutRight <= aDouble));
        if (Double.isFinite(cutoutLeft)) {
            set.add(cutoutLeft);
        }
        if (Double.isFinite(cutoutRight)) {
            set.add(cutoutRight);
        }

        for (double aDouble : grayouts) {
            if (!Double.isFinite(aDouble)) {
                continue;
            }
            // Grayouts are compared with the raw, unrounded cutout settings, not the shifted
            // edges, and are kept only when they lie strictly between them.
            if (settings.cutoutLeftBound < aDouble && aDouble < settings.cutoutRightBound) {
                set.add(aDouble);
            }
        }

        // drop levels at or below 1
        set.removeIf(aDouble -> aDouble <= 1);
        // The HashSet has already merged repeats among candidates, edges and grayouts; sorting
        // gives ascending boundaries.
        levelPositionArray = new ArrayList<>(set);
        Collections.sort(levelPositionArray);
    }

    private void initRanges() {
        // When no boundary is left, a single range covering every value is returned.
        if (levelPositionArray.isEmpty()) {
            @SuppressWarnings("MagicNumber")
            RangeImp range = new RangeImp(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
            ranges.add(range);
            return;
        }
        // handle the left cutout
        double firstLevel = levelPositionArray.get(0);
        // An open-ended first range is added only when the lowest boundary lies above the left
        // cutout edge. This always holds when there is no left cutout, or when that edge was
        // dropped for being at or below 1.
        if (cutoutLeft < firstLevel) {
            @SuppressWarnings("MagicNumber")
            RangeImp range = new RangeImp(Double.NEGATIVE_INFINITY, firstLevel);
            ranges.add(range);
        }

        int size = levelPositionArray.size();
        // Each neighbouring pair forms one range, so 4.5, 9.5, 14.5 give 4.5–9.5 and 9.5–14.5.
        for (int i = 1; i < size; i++) {
            double previousLevel = levelPositionArray.get(i - 1);
            double currentLevel = levelPositionArray.get(i);

            RangeImp range = new RangeImp(previousLevel, currentLevel);
            ranges.add(range);
        }

        // handle the right cutout
        double lastLevel = levelPositionArray.get(size - 1);
        // An open-ended top range is added only when the last boundary lies below the right cutout
        // edge, which always holds when there is no right cutout.
        if (cutoutRight > lastLevel) {
            @SuppressWarnings("MagicNumber")
            RangeImp range = new RangeImp(lastLevel, Double.POSITIVE_INFINITY, true, true);
            ranges.add(range);
        }
    }

    List<Range> getRanges() {
        return ranges;
    }
}
