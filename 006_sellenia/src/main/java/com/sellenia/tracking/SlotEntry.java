/*
 * Scores one slot. scoreRails selects the top-weighted marked quantities from a ScoreLookup. For
 * each one it finds the value bin in that quantity's RangeTable and runs sweep comparators over
 * the bin's rail range sets, giving each comparator this entry, the sink, a rank weight and the
 * marker. It then reports a clamped candidate count and the summed weight to the PositionSink. The
 * counters and buffers are package-visible state on the entry. scoreRails resets them at the start
 * of every call, so one entry can be reused across lookups.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.util.collections.TopScores;

import java.util.ArrayList;

/**
 * Per-slot scoring state. The best scoring quantities are passed through
 * the start and end rail range sets of their score bins.
**/
class SlotEntry {
    final SlotContext settings;
    int slotIndex;
    int matchedCount;
    int scoredCount;
    MapSampleBuffer binsFirst;
    MapSampleBuffer binsSecond;
    MapSampleBuffer binsThird;
    OverlapPairCollector railRanges;
    private ArrayList pendingFirst;
    private ArrayList pendingSecond;
    private ArrayList pendingThird;
    private int firstCount;
    private int secondCount;
    private int thirdCount;
    int[] firstCounts;
    int[] secondCounts;
    int[] thirdCounts;
    short[] firstBins;
    int[] binIndexes;
    short[] secondBins;
    int[] thirdIndexes;
    int firstTotal, secondTotal;
    TopScores topScores;
    SlotEntry(SlotContext settings, int slotIndex) {
        this.settings = settings;
        matchedCount = 0;
        scoredCount = 0;
        // There is one buffer position per range table; scoreRails indexes rangeTables by quantity
        // id, so the size equals the number of quantity ids covered.
        binsFirst = new MapSampleBuffer(settings.rangeTables.length);
        binsSecond = new MapSampleBuffer(settings.rangeTables.length);
        binsThird = new MapSampleBuffer(settings.rangeTables.length);
        railRanges = new OverlapPairCollector(settings);
        pendingFirst = new ArrayList();
        pendingSecond = new ArrayList();
        pendingThird = new ArrayList();
        firstCount = 0;
        secondCount = 0;
        thirdCount = 0;
        // firstCounts, firstBins and binIndexes follow the context width; the second and third
        // arrays follow the context height. The context must be recalculated before an entry is
        // built.
        firstCounts = new int[settings.context.getWidth()];
        secondCounts = new int[settings.context.getHeight()];
        thirdCounts = new int[settings.context.getHeight()];
        firstBins = new short[settings.context.getWidth()];
        binIndexes = new int[settings.context.getWidth()];
        secondBins = new short[settings.context.getHeight()];
        thirdIndexes = new int[settings.context.getHeight()];
        firstTotal = 0;
        secondTotal = 0;
        // The TopScores cap limits how many quantities are weighted and swept in one call.
        topScores = new TopScores(settings.settings.maxTopSize);
        this.slotIndex = slotIndex;
    }
    
    /**
     * Collects the best scoring marked quantities, passes the rail range
     * sets of their score bins to comparators and finally reports the
     * candidate count for this slot to the sink.
    **/
    public void scoreRails(ScoreLookup lookup, PositionSink sink,
    QuantityIDSet filter, EstimateMarker marker) 
    {
        // All state is reset before the disabled check. A disabled slot is therefore left zeroed,
        // and sink.accept is never called for it.
        binsFirst.reset();
        binsSecond.reset();
        binsThird.reset();
        topScores.reset();
        firstCount = 0;
        secondCount = 0;
        thirdCount = 0;
        this.matchedCount = 0;
        scoredCount = 0;
        firstTotal = 0;
        secondTotal = 0;
        if (settings.settings.disabled) {
            return;
        }
        int quantityCount = lookup.getMarkedCount();
        for (int i = 0; i < quantityCount; i++) {
            int qid = lookup.getMarked(i);
            // A null filter keeps every marked quantity; a non-null one drops ids it does not
            // contain.
            if (filter != null && !filter.contains(qid)) {
                continue;
            }
            double weight = lookup.getValue(qid);
            // NaN values are dropped. The negated comparison keeps values equal to minValue; with
            // minValue 0.2, a value of 0.2 is kept and 0.19 is skipped.
            if (!Double.isNaN(weight) && !(
            weight < settings.settings.minValue
            )) {
                topScores.add(new Integer(qid), weight);
            }
        }
        int scoreCount = topScores.size();
        double weightScale = 1;
        double totalWeight = 0;
        // By rank, the weight is 1, decay, decay squared, and so on. For example, a decay of 0.5
        // gives 1, 0.5, 0.25. Infrared quantities always get scoreRequirement, but the scale still
        // advances past their rank.
        for (int i = 0; i < scoreCount; i++) {
            int qid = ((Integer) topScores.getItem(i)).intValue();
            boolean isInfrared = settings.quantityService.getInfraredQuantitySupport().isInfraredQuantity(qid);
            double weight = isInfrared 
            ? settings.settings.scoreRequirement
            : weightScale;
            totalWeight += weight;

            double qvalue = topScores.getScore(i);
            // The quantity's value picks one bin, and that same bin selects both the start and end
            // range sets below.
            int slot = settings.slotIndex(qvalue);
            RangeTable ranges = settings.rangeTables[qid];
            PairwiseConstraintChecker rangeList;

            rangeList = ranges.getStartSet(slot);
            // A missing set is only logged at debug level; that comparator is skipped, and the
            // other sets and ranks still run.
            if (rangeList == null) {
                SlotContext.logger.debug("Rail range set is null, qid=" + qid 
                        + " val=" + qvalue + " bin=" + slot);
            } else {
                rangeList.checkPairs(
                new AssignSweepComparator(this, sink, weight, marker));
            }

            rangeList = ranges.getEndSet(slot);
            if (rangeList == null) {
                SlotContext.logger.debug("Rail range set is null, qid=" + qid 
                        + " val=" + qvalue + " bin=" + slot);
            } else {
                rangeList.checkPairs(
                new MergeSweepComparator(this, sink, weight, marker));
            }

            rangeList = ranges.getEndSet(slot);
            if (rangeList == null) {
                SlotContext.logger.debug("Rail range set is null, qid=" + qid 
                        + " val=" + qvalue + " bin=" + slot);
            } else {
                rangeList.checkPairs(
                new SplitSweepComparator(this, sink, weight, marker));
            }
            // The scale advances once per rank, infrared or not, so rank order alone fixes each
            // non-infrared weight.
            weightScale *= (double) settings.settings.scoreDecrease;
        }
        // For example, 10 scores with tolerance 3 and enoughCommon 5 give 5, while 2 scores give 1.
        // The count is never below 1, even with no scores.
        double totalCandidates = totalWeight;
        int candidateCount = Math.max(1, 
            Math.min(settings.settings.enoughCommon, 
            scoreCount - settings.settings.tolerance));
        sink.accept(slotIndex, candidateCount, totalCandidates, marker);
    }
}
